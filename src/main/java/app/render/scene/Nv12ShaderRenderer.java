/*
 * Sets the shared ModelDataShader skyState's data to the Holder's payload, which must be a
 * TrackingSession, then queues the instance with that shader; the owner's skyState must already be
 * assigned.
 */
package app.render.scene;

import app.render.shader4.BackgroundShaderPass;
import app.render.shader.basic.ModelDataShader;
import ar.evtelin.TrackingSession;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class Nv12ShaderRenderer implements ModelRenderer.ShaderCallback {

    public final ModelRenderer owner;

    public Nv12ShaderRenderer(ModelRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance instance, BackgroundShaderPass.Holder renderState) {
        ModelRenderer owner = this.owner;

        ModelDataShader shader = owner.skyState;
        shader.data = (TrackingSession) renderState.payload;
        owner.modelBatch.render(instance, shader);
    }

}
