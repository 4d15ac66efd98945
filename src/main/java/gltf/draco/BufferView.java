/*
 * Holds one glTF bufferView: the backing buffer, chosen by index, plus offset, length and stride,
 * each 0 when absent; a stride of 0 makes Accessor.unpack treat elements as tightly packed.
 */
package gltf.draco;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;

import java.nio.ByteBuffer;

public class BufferView {

    public ByteBuffer buffer;
    public int byteOffset;
    public int byteLength;
    public int byteStride;

    public BufferView(JsonValue json, InnerArray<ByteBuffer> buffers) {
        buffer = buffers.get(json.getInt("buffer", 0));
        byteOffset = json.getInt("byteOffset", 0);
        byteLength = json.getInt("byteLength", 0);
        byteStride = json.getInt("byteStride", 0);
    }
}
