package app.command.action;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import app.command.action.LoadJsonCommand.LoaderRegistry;

/**
 * Returns the model's primary content (the model text) unchanged and does not look at the payload.
 */
public final class ModelFieldGetter implements LoaderRegistry.FileContentLoader {
  @Override
  public final Object load(Model3D model) {
    return model.primary;
  }

  /**
   * Stateless, so a single shared instance serves every caller.
   */
  public static final ModelFieldGetter INSTANCE = new ModelFieldGetter();
}
