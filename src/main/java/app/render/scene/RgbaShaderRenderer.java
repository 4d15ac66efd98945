/*
 * Gives the owner's SpriteShader textureState the Holder's payload as TrackingData, then queues
 * the instance with that shader.
 */
package app.render.scene;

import app.render.shader4.BackgroundShaderPass;
import app.render.shader.basic.SpriteShader;
import app.ui.editor.EditorScene;
import ar.evtelin.TrackingData;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class RgbaShaderRenderer implements ModelRenderer.ShaderCallback {

    public final ModelRenderer owner;

    public RgbaShaderRenderer(ModelRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance instance, BackgroundShaderPass.Holder renderState) {
        ModelRenderer owner = this.owner;

        SpriteShader shader = owner.textureState;
        TrackingData data = (TrackingData) renderState.payload;

        shader.model = data;

        // The shader's current texture size is compared with newWidth and newHeight. On any
        // difference, a new RGBA8888 texture of that size replaces it, and a vertically flipped
        // sprite is built over it. When the sizes match, the existing texture and sprite are kept.
        // textureState and its texture must exist before the first call.
        final int currentWidth = shader.texture.getWidth();
        final int currentHeight = shader.texture.getHeight();
        final int newHeight = 0;
        final int newWidth = 0;

        // Recreate the texture and its flipped sprite when the size no longer matches.
        if (currentWidth != newWidth || currentHeight != newHeight) {
            boolean isRealtime = EditorScene.isUiVisible();
            if (isRealtime) {
                shader.texture = new Texture(newWidth, newHeight, Pixmap.Format.RGBA8888);
            } else {
                shader.texture = new Texture(newWidth, newHeight, Pixmap.Format.RGBA8888);
            }

            shader.sprite = new Sprite(shader.texture);
            shader.sprite.setFlip(false, true);
        }
        owner.modelBatch.render(instance, owner.textureState);
    }

}
