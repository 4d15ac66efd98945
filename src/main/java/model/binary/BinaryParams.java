/*
 * Holds the model path given at construction, plus bytes, which readJson fills with the binary
 * chunk of a .glb file.
 */
package model.binary;

import model.params.Factory;

/**
 * Load parameters of a model whose buffers live in a binary file next to it: the loader fills
 * bytes with that file's content.
 */
public class BinaryParams<T> extends Factory<T> {

    public final String path;
    public byte[] bytes;

    public BinaryParams(String path) {
        this.path = path;
    }
}
