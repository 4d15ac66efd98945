/*
 * Runs one of two follow-up steps for a ProcessCaptureTask, chosen by mode when run() is called as
 * an RxJava Action. Mode 1 refreshes the controller's eraser from the task's view and then
 * resolves its file. Mode 0 requires the controller to hold a capture, reads the task's input and
 * output paths, and parses the capture's lines text into points through ModelHistory.fromText. It
 * then marks the controller as not temporary, with the output file as its file. Both modes reach
 * the controller through target, so target must be a ProcessCaptureTask.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;

import app.errors.DetailedException;
import app.capture.actions.CaptureController;
import app.capture.actions.CaptureInputHandler;
import app.capture.actions.ProcessCaptureTask;
import app.editor.model.ModelHistory;

import java.io.File;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class CaptureImportTask implements io.reactivex.rxjava3.functions.Action {
  /**
   * Selects the branch in run(): 0 or 1, while any other value ends in a NullPointerException from
   * throw null.
   */
  public final int mode;
  public final Object target;

  public CaptureImportTask(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void run() {
    int mode = this.mode;
    if (mode != 0) {
      if (mode == 1) {
        ((ProcessCaptureTask) this.target).getOwner().getController().updateEraser(((ProcessCaptureTask) this.target).getView());
        ((ProcessCaptureTask) this.target).getOwner().getController().resolveFile();
        return;
      }
      throw null;
    }
    CaptureController controller =((ProcessCaptureTask) this.target).getOwner().getController();

    BaseCapture capture = controller.getCapture();
    String originalPicturePath;

    if (capture == null) {
      // A missing capture stops mode 0 before any path is read or the controller is changed, so
      // the controller's file is left as it was.
      throw new DetailedException("Native implementation returned false");
    } else {
      // Both paths must be non-null; the Intrinsics checks throw NullPointerException naming
      // inputFile or outputFile otherwise.
      originalPicturePath = ((ProcessCaptureTask) this.target).getInputFile();
      Intrinsics.checkNotNullExpressionValue(originalPicturePath, "inputFile");
      String picturePath = ((ProcessCaptureTask) this.target).getOutputFile();
      Intrinsics.checkNotNullExpressionValue(picturePath, "outputFile");
      // The controller must also implement CaptureInputHandler, or this cast throws
      // ClassCastException.
      CaptureInputHandler inputHandler = (CaptureInputHandler) controller;
      Intrinsics.checkNotNullParameter(originalPicturePath, "inputFile");
      Intrinsics.checkNotNullParameter(picturePath, "outputFile");
      Intrinsics.checkNotNullParameter(capture, "capture");
      List vectors;
      // A capture with no lines text gives an empty point list, so no line pairs are built.
      if (capture.lines() != null) {
        vectors = ModelHistory.fromText(capture.lines());
        Intrinsics.checkNotNullExpressionValue(vectors, "ModelHistory.fromText(capture.lines())");
      } else {
        vectors = EmptyList.INSTANCE;
      }

      int size = vectors.size() / 2;
      int[] xLines = new int[size];
      int[] xLines2 = new int[size];
      int[] yLines = new int[size];
      int[] yLines2 = new int[size];


      // Every two consecutive points are the start and end of one line
      for(int oddIndex = 0; oddIndex < vectors.size()-1; oddIndex+=2) {
        Vector2 v1 = (Vector2) vectors.get(oddIndex);
        Vector2 v2 = (Vector2) vectors.get((oddIndex+1));
        xLines[oddIndex/2] = (int)v1.x;
        yLines[oddIndex/2] = (int)v1.y;
        xLines2[oddIndex/2] = (int)v2.x;
        yLines2[oddIndex/2] = (int)v2.y;
      }

      CaptureController controller2 =((ProcessCaptureTask)this.target).getOwner().getController();
      // The output path is read from the task again here and wrapped in a new File.
      controller2.setTemporary(false);
      controller2.setFile(new File(((ProcessCaptureTask)this.target).getOutputFile()));
    }
  }
}
