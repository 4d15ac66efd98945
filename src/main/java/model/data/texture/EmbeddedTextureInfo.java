/*
 * Adds in-memory image sources to a texture descriptor: a byte array with an offset and length, or
 * a stream, plus the image format.
 */
package model.data.texture;

import java.io.ByteArrayInputStream;

/**
 * A texture whose image bytes are held in the model's own data: a byte range of a buffer, or a
 * stream over it.
 */
public class EmbeddedTextureInfo extends TextureDescriptor2 {

    public byte[] data;
    public ByteArrayInputStream stream;
    public int byteOffset;
    public int byteLength;

    /**
     * Image format: "png" or "jpg".
     */
    public String format;
}
