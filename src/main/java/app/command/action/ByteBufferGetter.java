/*
 * Loader that wraps the bytes of the model's BinaryParams payload in a little-endian ByteBuffer
 * backed by that array. Any other payload type throws ClassCastException.
 */
package app.command.action;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import model.binary.BinaryParams;
import app.command.action.LoadJsonCommand.LoaderRegistry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteBufferGetter implements LoaderRegistry.FileContentLoader {
  @Override
  public final Object load(Model3D model) {
    return ByteBuffer.wrap(((BinaryParams) model.modelData).bytes).order(ByteOrder.LITTLE_ENDIAN);
  }

  public static final ByteBufferGetter INSTANCE = new ByteBufferGetter();
}
