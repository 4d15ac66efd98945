package model.binary;

import java.io.InputStream;
import model.context.BinaryContext;

/**
 * Load parameters of a model read from a stream over its binary file.
 */
public class StreamParams<T> extends BinaryContext<T> {

    public InputStream stream;

    public StreamParams(String path) {
        super(path);
    }
}
