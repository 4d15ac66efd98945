/*
 * Gathers what a material needs to load and sample one texture. It holds the location fields and
 * filters and wraps that default to linear and repeat. It also holds a UV offset of 0, a UV scale
 * of 1, and optional size, dpi and channel data.
 */
package model.data.texture;

import gfx.math.vector2.Vector22;
import graphics.texture.Texture2.TextureFilter;
import graphics.texture.Texture2.TextureWrap;

/**
 * A texture that a model's material names: where to load it from, how to sample it and how its
 * UVs are placed. The loaders fill it; ModelUtils applies it to the material.
 */
public class TextureDescriptor2 {

    public String path;
    public String name;
    public String id;
    public String fileName;
    public int textureId;

    /**
     * True when the path is inside the app's assets rather than on the file system.
     */
    public boolean internal;

    public TextureFilter minFilter = TextureFilter.LINEAR;
    public TextureFilter magFilter = TextureFilter.LINEAR;
    public TextureWrap uWrap = TextureWrap.REPEAT;
    public TextureWrap vWrap = TextureWrap.REPEAT;

    /**
     * uvOffset and uvScale always start set, while offset, scale and size stay null until a loader
     * fills them.
     */
    public Vector22 uvOffset = new Vector22(0f);
    public Vector22 uvScale = new Vector22(1f);

    /**
     * Offset and scale as the binary and MTL formats store them.
     */
    public Vector22 offset;
    public Vector22 scale;

    /**
     * Image size in pixels, when the model gives it.
     */
    public Vector22 size;
    public int dpi;
    public int flags;

    public int channel;

    /**
     * Index of the UV set that the texture uses.
     */
    public int alias;
}
