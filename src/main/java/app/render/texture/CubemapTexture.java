/*
 * Builds a mipmapped libGDX Cubemap from six face files and holds it in a TextureDescriptor,
 * keeping that descriptor's wrap and filter fields in step with the GL texture. Construction sets
 * linear filtering and edge clamping. Outside WebGL it then raises the cube map's anisotropy to
 * the device maximum, which is queried once and cached in a static buffer shared by all instances.
 */
package app.render.texture;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.utils.BufferUtils;

import app.assets.descriptors.AssetDescriptor2;
import graphics.texture.Texture2.ManagedTexture;
import graphics.texture.Texture2.TextureFilter;
import graphics.texture.Texture2.TextureWrap;

import java.nio.FloatBuffer;

public class CubemapTexture implements ManagedTexture {
    public final TextureDescriptor<Cubemap> descriptor;
    /**
     * The asset descriptor that produced this cube map.
     */
    public final AssetDescriptor2 source;
    public static FloatBuffer anisotropyBuffer;
    public float anisotropy = 1;

    public float lodBias;

    public CubemapTexture(AssetDescriptor2 desc, FileHandle left, FileHandle right, FileHandle front, FileHandle back, FileHandle top, FileHandle bottom, float lodBias, float anisotropy) {
        this.source = desc;
        this.anisotropy = anisotropy;
        this.lodBias = lodBias;

        // Cubemap takes faces in +X, -X, +Y, -Y, +Z, -Z order, so right, left, back, front, bottom
        // and top fill those slots in turn; the final true requests mipmaps.
        descriptor = new TextureDescriptor<>(new Cubemap(right, left, back, front, bottom, top, true));

        setFilter(TextureFilter.LINEAR, TextureFilter.LINEAR);
        setWrap(TextureWrap.CLAMP_TO_EDGE, TextureWrap.CLAMP_TO_EDGE);
        // Binding makes the glTexParameterf call below act on this cube map.
        descriptor.texture.bind();
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            GL20 gl = Gdx.gl20;
            if (anisotropyBuffer == null) {
                // Only index 0 is read; the buffer is filled on the first construction and reused
                // afterwards.
                anisotropyBuffer = BufferUtils.newFloatBuffer(64);
                // 0x84FF: maximum supported anisotropy
                if (Gdx.app.getType() != Application.ApplicationType.WebGL)
                    Gdx.gl20.glGetFloatv(0x84FF, anisotropyBuffer);
            }
            // 0x84FE: texture max anisotropy
            gl.glTexParameterf(GL20.GL_TEXTURE_CUBE_MAP, 0x84FE, anisotropyBuffer.get(0));
        }
    }

    @Override
    public void setWrap(TextureWrap u, TextureWrap v) {
        descriptor.texture.setWrap(TextureWrapper.toTextureWrap(u), TextureWrapper.toTextureWrap(v));
        // The descriptor stores the converted libGDX values, so it describes the same wrap as the
        // texture.
        descriptor.uWrap = TextureWrapper.toTextureWrap(u);
        descriptor.vWrap = TextureWrapper.toTextureWrap(v);
        descriptor.texture.setWrap(descriptor.uWrap, descriptor.vWrap);
    }

    @Override
    public void dispose() {
        descriptor.texture.dispose();
    }

    @Override
    public void setFilter(TextureFilter min, TextureFilter mag) {
        descriptor.minFilter = TextureWrapper.toTextureFilter(min);
        descriptor.magFilter = TextureWrapper.toTextureFilter(mag);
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

    @Override
    public AssetDescriptor2 getDescriptor() {
        return source;
    }
}
