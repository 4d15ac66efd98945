/*
 * Callback that forwards a model instance and its material ids to the owner's
 * batch.renderFiltered, drawing against owner.resources rather than owner.sceneCache.
 */
package app.render.scene;

import app.collections.InnerArray;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

public final class AltModelPassRenderer implements SceneModelRenderer.ModelCallback {

    public final SceneModelRenderer owner;

    public AltModelPassRenderer(SceneModelRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(ModelInstance instance, InnerArray materialIds) {
        SceneModelRenderer owner = this.owner;
        owner.batch.renderFiltered(instance, owner.resources, materialIds);
    }

}
