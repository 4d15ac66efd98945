package engine.ecs.transform;

import app.collections.InnerArray.InnerArrayIterator;
import app.collections.functions.Sink;
import gfx.matrix.Matrix42;

/**
 * Transform listeners are notified
 * once their parent transformation updates
 * and are stored in the parent's
 * transformation instance
 */
public final class TransformListener implements Sink {

    public final TransformComponent transform;

    public TransformListener(TransformComponent transform){
        this.transform = transform;
    }

    @Override
    public final void accept(Object data) {
        var transform = this.transform;
        var parentWorld = (Matrix42) data;
        // The child's world matrix is parentWorld × local, with the parent on the left.
        transform.worldMatrix.set(parentWorld.values);
        transform.worldMatrix.mul(transform.localMatrix);
        // Listeners are called recursively, so a change reaches every descendant in the same call.
        for (var it = new InnerArrayIterator<>(transform.changeListeners); it.hasNext();) {
            it.next().accept(transform.worldMatrix);
        }
    }
}
