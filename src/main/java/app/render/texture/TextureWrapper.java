/*
 * Wraps a libGDX Texture, either given or built from a Pixmap, in a TextureDescriptor and exposes
 * it through the Texture2 interface, translating filter and wrap enums to libGDX ones by ordinal.
 * Each constructor binds the texture and, outside WebGL, sets its anisotropy to the device maximum
 * from getMaxAnisotropy. That maximum is queried from GL once and cached in a static buffer. The
 * wrapper owns the texture, and dispose releases it.
 */
package app.render.texture;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;

import app.assets.descriptors.AssetDescriptor2;
import graphics.texture.Texture2;

import java.nio.FloatBuffer;

/**
 * A {@link Texture2} backed by a libGDX {@link Texture}.
 */
public final class TextureWrapper implements Texture2, Disposable {
    /**
     * The decriptor that holds all texture settings.
     */
    public final TextureDescriptor<Texture> descriptor;
    /**
     * The asset descriptor that produced this texture.
     */
    public final AssetDescriptor2 source;
    /**
     * Shared by all instances and allocated lazily by getMaxAnisotropy; only its first value is
     * used.
     */
    public static FloatBuffer anisotropyBuffer;

    /**
     * @param source The asset descriptor that produced this texture.
     * @param textureData The texture to wrap.
     */
    public TextureWrapper(AssetDescriptor2 source, Texture textureData) {
        this.source = source;
        this.descriptor = new TextureDescriptor<>(textureData);
        // Binding first makes the glTexParameterf call below target this texture.
        descriptor.texture.bind();
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            // 0x84FE: texture max anisotropy
            Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, 0x84FE, getMaxAnisotropy());
        }
    }

    @Override
    public void setWrap(TextureWrap x, TextureWrap y) {
        descriptor.texture.setWrap(toTextureWrap(x), toTextureWrap(y));
        // The descriptor fields hold the converted values, so the descriptor matches the texture's
        // wrap.
        descriptor.uWrap = toTextureWrap(x);
        descriptor.vWrap = toTextureWrap(y);
        descriptor.texture.setWrap(descriptor.uWrap, descriptor.vWrap);
    }

    @Override
    public void dispose() {
        descriptor.texture.dispose();
    }

    @Override
    public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
        descriptor.minFilter = toTextureFilter(minFilter);
        descriptor.magFilter = toTextureFilter(magFilter);
        descriptor.texture.setFilter(descriptor.minFilter, descriptor.magFilter);
    }

    @Override
    public int getHeight() {
        return descriptor.texture.getHeight();
    }

    @Override
    public int getWidth() {
        return descriptor.texture.getWidth();
    }

    // Maps by declaration order of the filter constants.
    public static Texture.TextureFilter toTextureFilter(TextureFilter fat) {
        // Ordinal 0 and any ordinal above 5 fall to Nearest; for example ordinal 3 gives Linear,
        // so reordering the source enum changes the mapping.
        switch (fat.ordinal()) {
            default:
                return Texture.TextureFilter.Nearest;
            case 1:
                return Texture.TextureFilter.MipMapNearestNearest;
            case 2:
                return Texture.TextureFilter.MipMapNearestLinear;
            case 3:
                return Texture.TextureFilter.Linear;
            case 4:
                return Texture.TextureFilter.MipMapLinearNearest;
            case 5:
                return Texture.TextureFilter.MipMapLinearLinear;
        }
    }

    // Maps by declaration order of the wrap constants.
    public static Texture.TextureWrap toTextureWrap(TextureWrap fat) {
        // Ordinal 0 and any ordinal above 2 give Repeat; ordinal 2 gives ClampToEdge.
        switch (fat.ordinal()) {
            default:
                return Texture.TextureWrap.Repeat;
            case 1:
                return Texture.TextureWrap.MirroredRepeat;
            case 2:
                return Texture.TextureWrap.ClampToEdge;
        }
    }

    /**
     * Queries the device maximum on the first call only, and later calls return the cached first
     * value; on WebGL the buffer is allocated but never filled.
     */
    public static float getMaxAnisotropy() {
        if (anisotropyBuffer == null) {
            anisotropyBuffer = BufferUtils.newFloatBuffer(64);
            // 0x84FF: maximum supported anisotropy
            if (Gdx.app.getType() != Application.ApplicationType.WebGL)
                Gdx.gl20.glGetFloatv(0x84FF, anisotropyBuffer);
        }
        return anisotropyBuffer.get(0);
    }

    /**
     * @param source The asset descriptor that produced this texture.
     * @param textureData The pixels to use.
     */
    public TextureWrapper(AssetDescriptor2 source, Pixmap textureData) {
        this.source = source;
        // The Texture created here from the Pixmap belongs to this wrapper and is released by
        // dispose.
        this.descriptor = new TextureDescriptor<>(new Texture(textureData));
        descriptor.texture.bind();
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            Gdx.gl20.glTexParameterf(GL20.GL_TEXTURE_2D, 0x84FE, TextureWrapper.getMaxAnisotropy());
        }
    }

    @Override
    public AssetDescriptor2 getDescriptor() {
        return source;
    }
}
