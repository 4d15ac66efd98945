package app.render.scene;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

/**
 * Draws a whole model with the owner's sceneCache.
 */
public final class PassRenderer implements ModelRenderer2.ModelDrawer {

    public final ModelRenderer2 owner;

    public PassRenderer(ModelRenderer2 owner) {
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance model) {
        ModelRenderer2 owner = this.owner;
        owner.batch.render(model, owner.sceneCache);
    }

}
