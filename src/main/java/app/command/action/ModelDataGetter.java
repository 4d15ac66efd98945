/*
 * Loader that returns the content field of a ModelBinaryData payload unchanged; any other payload
 * type fails the cast. It holds no state, so INSTANCE serves every caller.
 */
package app.command.action;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import model.binary.ModelBinaryData;
import app.command.action.LoadJsonCommand.LoaderRegistry;

public final class ModelDataGetter implements LoaderRegistry.FileContentLoader {
  @Override
  public final Object load(Model3D model) {
    return ((ModelBinaryData) model.modelData).content;
  }

  public static final ModelDataGetter INSTANCE = new ModelDataGetter();
}
