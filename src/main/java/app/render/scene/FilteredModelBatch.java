/*
 * Extends ModelBatch with a render call that queues only the renderables whose material id is in a
 * given collection. Renderables are first fetched into the separate pending list. Those that pass
 * the filter are added to the batch's own renderables list, where the normal ModelBatch flush
 * sorts and draws them.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;
import com.badlogic.gdx.utils.Array;

import java.util.Collection;

public class FilteredModelBatch extends ModelBatch {

    /**
     * Scratch list reused by every renderFiltered call; it is cleared first, so it only holds what
     * the latest call fetched.
     */
    public final Array<Renderable> pending = new Array<>();

    /**
     * The batch's own lists and shader provider, opened to the filters that fill this batch.
     */
    public final Array<Renderable> renderables = super.renderables;
    public final RenderablePool renderablesPool = super.renderablesPool;
    public final ShaderProvider shaderProvider = super.shaderProvider;

    public FilteredModelBatch(RenderContext renderContext, ShaderProvider shaderProvider,
                              RenderableSorter renderableSorter) {
        super(renderContext, shaderProvider, renderableSorter);
    }

    // Queues only the renderables whose material id is in the filter.
    public void renderFiltered(RenderableProvider renderableProducer, Shader programOverride,
                               Collection<String> filter) {
        pending.clear();
        renderableProducer.getRenderables(pending, renderablesPool);

        for (Renderable renderable : pending) {
            String materialId = renderable.material.id;

            // Matching is exact on the id string, through the collection's contains.
            if (filter.contains(materialId)) {
                renderables.add(renderable);
                // The override is set first as the suggested shader, which the provider on the
                // next line may keep or replace.
                renderable.shader = programOverride;

                renderable.shader = shaderProvider.getShader(renderable);
            }
        }
    }

}
