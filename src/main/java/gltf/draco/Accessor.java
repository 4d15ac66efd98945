/*
 * Turns glTF accessor data into a flat list of boxed numbers plus a component count per element.
 * The JSON constructor finds the accessor's buffer view and takes the component count from the
 * type string. It picks a byte size and reader from the componentType code, then calls unpack. The
 * other constructor wraps values that were already decoded elsewhere. Readers use absolute
 * ByteBuffer indices, so the results do not depend on the buffer's position.
 */
package gltf.draco;

import app.collections.InnerArray;
import com.badlogic.gdx.utils.JsonValue;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Accessor {

    public static final int ZERO_OFFSET = 0;

    /**
     * Reads one component at an absolute byte index of the buffer.
     */
    public interface Reader2<DataOutput extends Number> {

        DataOutput read(ByteBuffer buffer, int index);
    }

    /**
     * Components per element, e.g. 3 for VEC3 and 16 for MAT4; values holds componentCount entries
     * per element, in order.
     */
    public final  int componentCount;
    public final InnerArray<? extends Number> values;

    public Accessor(int componentCount, InnerArray<? extends Number> values) {
        this.values = values;
        this.componentCount = componentCount;
    }

    public final <Data extends Number> InnerArray<Data> unpack(Reader2<Data> read, BufferView view, int count, int componentPaddingInt, int offset) {
        int bytesPerElement = componentCount * componentPaddingInt;
        // A byteStride of 0 means elements are tightly packed, so the step is the element size.
        final int step = view.byteStride == 0 ? bytesPerElement : view.byteStride;
        if (count < 0 || offset < 0 || step < 0) {
            throw new IllegalArgumentException("invalid accessor layout");
        }
        // Uses long arithmetic so the end of the last element is checked against the limit without
        // int overflow; for VEC3 floats with stride 0, count 2 and offset 8, it checks 8 + 12 + 12
        // = 32 against the limit.
        if (count > 0 && (long) offset + (long) (count - 1) * step + bytesPerElement > view.buffer.limit()) {
            throw new IllegalArgumentException("accessor out of buffer bounds");
        }
        final InnerArray<Data> data = new InnerArray<>(componentCount * count);
        ((Buffer) view.buffer).rewind();
        // Exclusive end of the element starts; in the example above the loop visits 8 and 20 and
        // reads components at 8, 12, 16, 20, 24 and 28.
        final int elementCount = count * step + offset;
        final int additiveIndex = bytesPerElement;

        for (int index = offset; index < elementCount; index += step) {
            for (int i = 0; i < additiveIndex; i += componentPaddingInt) {
                Data el = read.read(view.buffer, index + i);
                data.add(el);
            }
        }

        return data;
    }

    public Accessor(JsonValue json, InnerArray<BufferView> bufferViews) {
        int type = json.getInt("componentType");
        BufferView view = bufferViews.get(json.getInt("bufferView", 0));
        int accessorOffset = json.getInt("byteOffset", 0);
        int count = json.getInt("count", 0);
        switch (json.getString("type")) {
            case "SCALAR":
                componentCount = 1;
                break;
            case "VEC2":
                componentCount = 2;
                break;
            case "VEC3":
                componentCount = 3;
                break;
            case "VEC4":
                componentCount = 4;
                break;
            case "MAT2":
                componentCount = 4;
                break;
            case "MAT3":
                componentCount = 9;
                break;
            case "MAT4":
                componentCount = 16;
                break;
            default:
                componentCount = 1;
                break;
        }

        // glTF accessor offsets are relative to their view, so the view's offset is added to get
        // an absolute buffer index.
        accessorOffset += view.byteOffset;

        switch (type) {
            case 5120://SIGNED_BYTE:
                values = unpack(ByteAccessor.INSTANCE, view, count, 1, accessorOffset);
                break;
            case 5121:// UNSIGNED_BYTE:
                // Masking maps the signed byte into 0..255, so -1 becomes 255.
                values = unpack((buffer, index) -> buffer.get(index) & 0xff, view, count, 1, accessorOffset);
                break;
            case 5122://SIGNED_SHORT:
                values = unpack(ShortAccessor.INSTANCE, view, count, 2, accessorOffset);
                break;
            case 5123://UNSIGNED_SHORT:
                // Masking maps the signed short into 0..65535.
                values = unpack((buffer, index) -> buffer.getShort(index) & 0xffff, view, count, 2, accessorOffset);
                break;

            case 5125: //UNSIGNED_INT:
                values = unpack(ByteBuffer::getInt, view, count, 4, accessorOffset);
                break;
            // Any other component type, including glTF float (5126), is read as 4-byte floats.
            default:
                values = unpack(ByteBuffer::getFloat, view, count, 4, accessorOffset);
        }

    }
}
