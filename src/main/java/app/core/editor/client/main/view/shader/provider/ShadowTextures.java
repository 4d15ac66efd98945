package app.core.editor.client.main.view.shader.provider;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/**
 * The reflection texture the scene's materials share: ModelRenderer2.setup loads it once and
 * ModelRenderer2.dispose disposes and clears it.
 */
public final class ShadowTextures {

    public static TextureAttribute reflectionTexture;

    private ShadowTextures() {
    }
}
