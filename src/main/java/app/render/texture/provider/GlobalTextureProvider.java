/*
 * Loads textures through the editor scene's input system and, before returning them, sets linear
 * minification and magnification filtering and repeat wrapping on each one. findManagedTexture
 * builds a descriptor that names ManagedTexture explicitly, while load derives its descriptor from
 * the source id.
 */
package app.render.texture.provider;

import app.assets.descriptors.SourcedDescriptor;
import app.ui.editor.EditorScene;
import graphics.texture.Texture2;
import graphics.texture.Texture2.ManagedTexture;
import graphics.texture.TextureProvider;

/**
 * An {@link TextureProvider} for loading textures through {@link EditorScene#getInputSystem()},
 * applying linear filtering and repeat wrapping to them.
 */
public class GlobalTextureProvider implements TextureProvider {
    public final Texture2.TextureFilter minFilter = Texture2.TextureFilter.LINEAR, maxFilter = Texture2.TextureFilter.LINEAR;
    public final Texture2.TextureWrap wrapS = Texture2.TextureWrap.REPEAT, wrapT = Texture2.TextureWrap.REPEAT;

    @Override
    public ManagedTexture findManagedTexture(String id) {
        SourcedDescriptor desc = new SourcedDescriptor(id, null, ManagedTexture.class, false);
        // The result is cast to the requested type, so a loader that returns something else fails
        // here with ClassCastException.
        ManagedTexture texture = (ManagedTexture) EditorScene.getInputSystem().load(desc);
        texture.setFilter(minFilter, maxFilter);
        texture.setWrap(wrapS, wrapT);
        return texture;
    }

    @Override
    public Texture2 load(String id) {
        SourcedDescriptor desc = SourcedDescriptor.fromSource(id, null, false);
        Texture2 texture = (Texture2) EditorScene.getInputSystem().load(desc);
        texture.setFilter(minFilter, maxFilter);
        texture.setWrap(wrapS, wrapT);
        return texture;
    }
}
