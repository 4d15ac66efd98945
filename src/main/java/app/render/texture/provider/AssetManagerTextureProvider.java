/*
 * Serves textures by path straight from an AssetManager, which must already hold them;
 * AssetManager.get throws when the asset is not loaded.
 */
package app.render.texture.provider;

import com.badlogic.gdx.assets.AssetManager;

import graphics.texture.Texture2;
import graphics.texture.Texture2.ManagedTexture;
import graphics.texture.TextureProvider;

/**
 * An {@link TextureProvider} for getting textures from an {@link AssetManager}.
 */
public class AssetManagerTextureProvider implements TextureProvider {
    public final AssetManager assets;

    public AssetManagerTextureProvider(AssetManager assets) {
        this.assets = assets;
    }

    @Override
    public ManagedTexture findManagedTexture(String path) {
        // The lookup is by path and requested class: ManagedTexture here and Texture2 in load.
        return this.assets.get(path, ManagedTexture.class);
    }

    @Override
    public Texture2 load(String path) {
        return assets.get(path, Texture2.class);
    }
}
