/*
 * Callback that forwards a model instance together with its material ids to the owner's
 * batch.renderFiltered, drawing against owner.sceneCache.
 */
package app.render.scene;

import app.collections.InnerArray;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class ModelPassRenderer implements SceneModelRenderer.ModelCallback {

    public final SceneModelRenderer owner;

    public ModelPassRenderer(SceneModelRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(ModelInstance instance, InnerArray materialIds) {
        SceneModelRenderer owner = this.owner;
        owner.batch.renderFiltered(instance, owner.sceneCache, materialIds);
    }

}
