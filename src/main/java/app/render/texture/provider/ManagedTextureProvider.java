/*
 * Loads textures through an injected AssetLoader2, using the same two descriptor forms as
 * GlobalTextureProvider but leaving filter and wrap settings as loaded; each result is cast to the
 * requested type.
 */
package app.render.texture.provider;

import app.assets.AssetLoader2;
import app.assets.descriptors.SourcedDescriptor;
import graphics.texture.Texture2;
import graphics.texture.Texture2.ManagedTexture;
import graphics.texture.TextureProvider;

/**
 * An {@link TextureProvider} for loading managed textures using the {@link AssetLoader2}.
 */
public class ManagedTextureProvider implements TextureProvider {
    public final AssetLoader2 loader;

    public ManagedTextureProvider(AssetLoader2 loader) {
        this.loader = loader;
    }

    @Override
    public ManagedTexture findManagedTexture(String id) {
        return (ManagedTexture) loader.load(new SourcedDescriptor(id, null, ManagedTexture.class, false));
    }

    @Override
    public Texture2 load(String id) {
        return (Texture2) loader.load(SourcedDescriptor.fromSource(id, null, false));
    }
}
