/*
 * Background callback that queues the instance on the owner's ModelBatch with the TextureShader
 * spriteState. The Holder is not read, so no per-call data reaches the shader.
 */
package app.render.scene;

import app.render.shader4.BackgroundShaderPass;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

    public final class ArShaderRenderer implements ModelRenderer.ShaderCallback {

        public final ModelRenderer owner;

        public ArShaderRenderer(ModelRenderer owner) {
            this.owner = owner;
        }

        @Override
        public final void render(ModelInstance instance, BackgroundShaderPass.Holder renderState) {
            ModelRenderer owner = this.owner;
            owner.modelBatch.render(instance, owner.spriteState);
        }

    }
