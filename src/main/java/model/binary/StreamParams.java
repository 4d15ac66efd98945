/*
 * A BinaryContext built from a path that also carries a stream field for reading the file from
 * memory.
 */
package model.binary;

import java.io.ByteArrayInputStream;
import model.context.BinaryContext;

/**
 * Load parameters of a model read from an in-memory stream over its binary file.
 */
public class StreamParams<T> extends BinaryContext<T> {

    public ByteArrayInputStream stream;

    public StreamParams(String path) {
        super(path);
    }
}
