/*
 * Collects the renderables of an instance whose material id is in the given set and queues them on
 * a FilteredModelBatch, each with a shader from its provider.
 */
package app.render.scene;

import app.collections.InnerArray;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;

public final class RenderableFilter implements SceneModelRenderer.ModelCallback {

    public final FilteredModelBatch owner;

    public RenderableFilter(FilteredModelBatch owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(ModelInstance instance, InnerArray materialIds) {
        FilteredModelBatch owner = this.owner;

        // pending is reused on every call, so it is cleared before getRenderables appends to it.
        // For example, with only a glass id in materialIds, an instance with body and glass
        // materials queues just the glass renderable.
        owner.pending.clear();

        instance.getRenderables(owner.pending, owner.renderablesPool);

        // Keep only the renderables whose material is in the requested set.
        for (Renderable renderable : owner.pending) {
            boolean isVisibleMask = materialIds.contains(renderable.material.id);

            if (isVisibleMask) {
                owner.renderables.add(renderable);

                Shader shader = owner.shaderProvider.getShader(renderable);
                renderable.shader = shader;
            }
        }
    }

}
