/*
 * A static holder that cannot be instantiated; its single public field starts null and is assigned
 * directly.
 */
package app.core.editor.client.main.view.shader.provider;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/**
 * The reflection texture the scene's materials share: SceneModelRenderer.setup loads it once and
 * SceneModelRenderer.dispose disposes and clears it.
 */
public final class ShadowTextures {

    public static TextureAttribute reflectionTexture;

    private ShadowTextures() {
    }
}
