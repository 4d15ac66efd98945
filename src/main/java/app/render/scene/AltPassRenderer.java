/*
 * Draws a whole model instance through the owner's batch with owner.resources; it is the
 * unfiltered counterpart of AltModelPassRenderer.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class AltPassRenderer implements SceneModelRenderer.ModelDrawer {

    public final SceneModelRenderer owner;

    public AltPassRenderer(SceneModelRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance model) {
        SceneModelRenderer owner = this.owner;
        owner.batch.render(model, owner.resources);
    }

}
