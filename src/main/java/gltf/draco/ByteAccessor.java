/*
 * Reads a signed byte at an absolute index, widened to an int in -128..127.
 */
package gltf.draco;

import java.nio.ByteBuffer;

public final class ByteAccessor implements Accessor.Reader2 {

    public static final ByteAccessor INSTANCE = new ByteAccessor();

    @Override
    public final Number read(ByteBuffer buffer, int offset) {
        return (int) buffer.get(Accessor.ZERO_OFFSET + offset);
    }
}
