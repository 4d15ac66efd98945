/*
 * Loads a point cloud pass into the owner's shared PointShader and queues the instance with it.
 */
package app.render.scene;

import app.render.shader4.BackgroundShaderPass;
import app.render.shader.basic.PointShader;
import app.render.stencil.background.BackgroundPass.BackgroundPointCloudState;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class PointCloudRenderer implements ModelRenderer.ShaderCallback {

    public final ModelRenderer owner;

    public PointCloudRenderer(ModelRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance instance, BackgroundShaderPass.Holder renderState) {
        ModelRenderer owner = this.owner;

        PointShader shader = owner.pointCloudState;
        // The Holder itself must be a BackgroundPointCloudState rather than carrying one in its
        // payload. Its point cloud and point size are written into pointData on every call, so the
        // shader holds the latest values.
        BackgroundPointCloudState state = (BackgroundPointCloudState) renderState;
        shader.pointData.pointCloud.setFrom(state.pointCloud);
        shader.pointData.pointSize = state.pointSize;

        owner.modelBatch.render(instance, owner.pointCloudState);
    }

}
