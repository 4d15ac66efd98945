/*
 * Sets the shared ModelProxyShader arState's data to the Holder's payload, which must be a
 * TrackingSession, then queues the instance with that shader; the owner's arState must already be
 * assigned.
 */
package app.render.scene;

import app.render.shader4.BackgroundShaderPass;
import app.render.shader.basic.ModelProxyShader;
import ar.evtelin.TrackingSession;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class Yv12ShaderRenderer implements ModelRenderer.ShaderCallback {

    public final ModelRenderer owner;

    public Yv12ShaderRenderer(ModelRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance instance, BackgroundShaderPass.Holder renderState) {
        ModelRenderer owner = this.owner;

        ModelProxyShader shader = owner.arState;
        shader.data = (TrackingSession) renderState.payload;
        owner.modelBatch.render(instance, shader);
    }

}
