/*
 * Reads a signed 16-bit value at an absolute byte index, widened to an int in -32768..32767.
 */
package gltf.draco;

import java.nio.ByteBuffer;

public final class ShortAccessor implements Accessor.Reader2 {

    public static final ShortAccessor INSTANCE = new ShortAccessor();

    @Override
    public final Number read(ByteBuffer buffer, int offset) {
        return (int) buffer.getShort(Accessor.ZERO_OFFSET + offset);
    }
}
