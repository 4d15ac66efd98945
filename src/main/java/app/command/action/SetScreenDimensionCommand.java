/*
 * Turns three caller-set rectangles into Vector4 bounds for the POI controller's free, selected
 * and default zoom. The POI bounds are applied to the viewport unless a POI is focused, and the
 * camera's dimension label is moved to match.
 */
package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.tween.CameraManager;
import app.ui.poi.PoiController;
import app.view.overlay.DimensionLabel;
import com.badlogic.gdx.math.Rectangle;
import gfx.model.Vector4;

public class SetScreenDimensionCommand extends CmdBase {
  public Rectangle screenRect;
  public Rectangle pageRect;
  public Rectangle poiRect;

  public SetScreenDimensionCommand(final EditorScreen project) {
    super(project);
    this.label = "Screen Dimension";
  }

  @Override
  public void rollback() {}

  @Override
  public void run() {
    project.poiController.zoomFree = toBounds(screenRect);
    project.poiController.zoomSelected = toBounds(pageRect);
    final Vector4 poiBounds = toBounds(poiRect);
    final CameraManager camera = project.cameraManager;
    project.poiController.zoomDefault = poiBounds;
    // While the controller is in POI_FOCUS the viewport keeps its value; only zoomDefault changes.
    if (project.poiController.poiState != PoiController.PoiState.POI_FOCUS)
      project.poiController.viewport.set(poiBounds);
    final PoiController poiController = project.poiController;
    final DimensionLabel dimensionLabel = camera.overlay;
    if (dimensionLabel != null) {
      // keep the label just below the top of the POI area
      dimensionLabel.rowY = poiBounds.y + 20.0F;
      if (dimensionLabel.getVisibility())
        dimensionLabel.refresh(null);
    }
  }

  /**
   * Each call allocates a new Vector4 laid out as x, y, width, height; a null rectangle throws.
   */
  public final Vector4 toBounds(final Rectangle rectangle) {
    return new Vector4(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
  }
}
