package app.render.scene;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

/**
 * Draws a whole model with the owner's resources.
 */
public final class AltPassRenderer implements ModelRenderer2.ModelDrawer {

    public final ModelRenderer2 owner;

    public AltPassRenderer(ModelRenderer2 owner) {
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance model) {
        ModelRenderer2 owner = this.owner;
        owner.batch.render(model, owner.resources);
    }

}
