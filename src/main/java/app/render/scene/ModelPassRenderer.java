package app.render.scene;

import app.collections.InnerArray;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

/**
 * Draws only the parts of a model whose material is listed, using sceneCache.
 */
public final class ModelPassRenderer implements ModelRenderer2.ModelCallback {

    public final ModelRenderer2 owner;

    public ModelPassRenderer(ModelRenderer2 owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(ModelInstance instance, InnerArray materialIds) {
        ModelRenderer2 owner = this.owner;
        owner.batch.renderFiltered(instance, owner.sceneCache, materialIds);
    }

}
