/*
 * Loader that returns the content of the model's ModelBinaryData payload as it is. Another payload
 * type throws ClassCastException.
 */
package app.command.action;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import model.binary.ModelBinaryData;
import app.command.action.LoadJsonCommand.LoaderRegistry;

public final class ModelComponentGetter implements LoaderRegistry.FileContentLoader {
  @Override
  public final Object load(Model3D model) {
    return ((ModelBinaryData) model.modelData).content;
  }

  public static final ModelComponentGetter INSTANCE = new ModelComponentGetter();
}
