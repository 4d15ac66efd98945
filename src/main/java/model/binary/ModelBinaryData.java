/*
 * Extends BinaryParams with an empty path and several buffer holders. getBinary indexes binaries
 * directly, so binaries must be set first and the index must be in range.
 */
package model.binary;

import app.collections.InnerArray;
import java.io.ByteArrayInputStream;

/**
 * A model's binary side: its buffers (by index, with their file names) and streams over them, and
 * the data and content that loading produced.
 */
public class ModelBinaryData<T> extends BinaryParams<T> {

    public byte[][] binaries;
    public int binaryIndex;
    public InnerArray<String> binaryNames = new InnerArray<>(16);
    public ByteArrayInputStream[] streams;

    public Object data;
    public Object content;

    public ModelBinaryData() {
        super("");
    }

    public byte[] getBinary(int index) {
        return binaries[index];
    }
}
