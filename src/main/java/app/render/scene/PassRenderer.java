/*
 * Draws a whole model instance through the owner's batch with owner.sceneCache; it is the
 * unfiltered counterpart of ModelPassRenderer.
 */
package app.render.scene;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class PassRenderer implements SceneModelRenderer.ModelDrawer {

    public final SceneModelRenderer owner;

    public PassRenderer(SceneModelRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void render(ModelInstance model) {
        SceneModelRenderer owner = this.owner;
        owner.batch.render(model, owner.sceneCache);
    }

}
