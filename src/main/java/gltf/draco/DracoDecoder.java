/*
 * Wraps a native Draco decoder behind the NativeDraco interface, which must be assigned to natives
 * before the first instance is built. Each instance copies one compressed buffer view into a byte
 * array, passes it to the native side and keeps the returned handle. getFloats and getInts decode
 * attributes and indices through that handle. deleteDracoData must be called with the handle once
 * decoding is finished.
 */
package gltf.draco;

import app.collections.InnerArray;
import com.badlogic.gdx.utils.JsonValue;

import java.nio.Buffer;

public class DracoDecoder {


    public interface NativeDraco {

        void init();

        int createNewJniDraco(byte[] dracoBytes, int dracoBytesSize);

        float[] decodeFloats(int decoderIndex, int attributeId, int floatCount);

        int[] decodeInts(int decoderIndex, int intCount);

        void deleteDracoData(int decoderIndex);
    }

    public static NativeDraco natives;
    /**
     * While this is true, native init has not yet run; the first constructor runs it once and
     * clears the flag.
     */
    public static boolean initialized = true;
    public final int handle;

    public DracoDecoder(BufferView dracoBufferView) {
        if (initialized) {
            natives.init();
            initialized = false;
        }

        // Comparing the offset with limit minus length avoids the int overflow that offset plus
        // length could cause.
        if (dracoBufferView.byteOffset < 0 || dracoBufferView.byteLength < 0
                || dracoBufferView.byteOffset > dracoBufferView.buffer.limit() - dracoBufferView.byteLength) {
            throw new IllegalArgumentException("draco buffer view out of bounds");
        }

        byte[] dracoArr = new byte[dracoBufferView.byteLength];
        ((Buffer) dracoBufferView.buffer).position(dracoBufferView.byteOffset);
        dracoBufferView.buffer.get(dracoArr, 0, dracoBufferView.byteLength);

        int jniGLTFDracoPtr = natives.createNewJniDraco(dracoArr, dracoArr.length);
        handle = jniGLTFDracoPtr;
    }

    // Decodes one draco attribute; null when nothing was decoded or the attribute id is -1.
    public Accessor getFloats(JsonValue accessorJson, int attributeId) {
        int count = accessorJson.getInt("count", 0);
        int componentCount;
        switch (accessorJson.getString("type")) {
            case "VEC2":
                componentCount = 2;
                break;
            case "VEC3":
                componentCount = 3;
                break;
            case "VEC4":
                componentCount = 4;
                break;
            default:
                componentCount = 1;
                break;
        }

        // Matrix types fall to the default and count as one component; the product is checked in
        // long arithmetic, so VEC3 with count 100 asks for 300 floats.
        if (count < 0 || (long) count * componentCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("invalid accessor count: " + count);
        }

        float[] floats = natives.decodeFloats(handle, attributeId, count * componentCount);
        // The native decode has already run, even for attribute id -1; its result is then
        // discarded.
        if (floats == null || attributeId == -1) {
            return null;
        }

        InnerArray<Float> values = new InnerArray<>(floats.length);
        for (float value : floats) {
            values.add(value);
        }
        return new Accessor(componentCount, values);
    }

    // Decodes the draco indices; null when nothing was decoded.
    public Accessor getInts(JsonValue accessorJson) {
        int count = accessorJson.getInt("count", 0);
        if (count < 0) {
            throw new IllegalArgumentException("invalid accessor count: " + count);
        }
        int[] ints = natives.decodeInts(handle, count);
        if (ints == null) {
            return null;
        }

        // Each index is boxed into a one-component accessor.
        InnerArray<Integer> values = new InnerArray<>(ints.length);
        for (int value : ints) {
            values.add(value);
        }
        return new Accessor(1, values);
    }

}
