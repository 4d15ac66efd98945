package app.command.action;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import model.binary.StreamParams;
import app.command.action.LoadJsonCommand.LoaderRegistry;

/**
 * Each load rewinds the model's in-memory stream, so any caller still reading the same stream from
 * an earlier load sees it rewound as well.
 */
public final class ResettableCollectionGetter implements LoaderRegistry.FileContentLoader {
  @Override
  public final Object load(Model3D model) {
    ((StreamParams) model.modelData).stream.reset();
    // Throws ClassCastException when the payload is not a StreamParams.
    return ((StreamParams) model.modelData).stream;
  }

  public static final ResettableCollectionGetter INSTANCE = new ResettableCollectionGetter();
}
