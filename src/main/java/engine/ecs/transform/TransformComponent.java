package engine.ecs.transform;

import app.collections.InnerArray;
import app.collections.InnerArray.InnerArrayIterator;
import app.collections.functions.Sink;
import app.collections.functions.Transformer;
import app.ecs.Component;
import app.ecs.Entity;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;

/**
 * Describes a node in a tree including its local
 * and world transformation.
 */
public class TransformComponent implements Component {

    public final Entity entity;

    /**
     * Describes the local transformation based on the parents
     * original transformation. Any updates will be not propagated.
     * We keep it as container to ensure no mismatch.
     * Note that for any post-process updates, the update method
     * must be called.
     */
    public final  Matrix42 localMatrix = new Matrix42();

    /**
     * Describes the world transformation of the object, i.e.
     * the accumulation of transformations starting from the
     * very first transformation reachable in the parent hierarchy.
     * Note, these values will only get updated when triggered
     * externally or by the original transformations being applied.
     * However, when a change occurs, all descendants must be updated
     * almost instantly.
     */
    public final Matrix42 worldMatrix = new Matrix42();

    /**
     * Listeners to be informed about world matrix changes.
     */
    public final InnerArray<Sink<Matrix42>> changeListeners = new InnerArray<>(16);


    /**
     * A set of update handlers which can transform a given transform
     * attribute tuple in order to update the local matrix.
     */
    public final InnerArray<Transformer<Defaults>> updateHandlers = new InnerArray<>(16);

    /**
     * Creates a new mount instance to transform a entity in
     * its local matrix based on its world matrix.
     */
    public TransformComponent(Entity entity) {
        // The parent's transform must exist before this one to link to it; without it this node
        // acts as a root and gets no parent updates.
        this.entity = entity;
        /* inherit parent transform instance */
        if(entity.getParent() != null){
            final var parent = entity.getParent();
            final var transform = (TransformComponent) parent.getComponent(TransformSystem.componentId);
            if(transform != null) {
                // dispose removes the listener again, so the parent keeps no reference to this
                // component once it is disposed.
                transform.changeListeners.add(
                        new TransformListener(this));
            }
        }
    }

    /**
     * Updates the given transformation state
     * by applying the update handlers and building
     * the given matrix set.
     */
    public void update(Defaults startState){
        // Each handler gets the previous handler's output; their order sets the final state.
        var state = startState;
        /* call update handlers to adapt and extend the transformation */
        for (var it = new InnerArrayIterator<>(updateHandlers); it.hasNext();) {
            final var handler = it.next();
            state = handler.apply(state);
        }
        /* build the new local matrix by integrating the current transformation-state */
        final var localMatrix = new Matrix42(state.orientation, state.translation, state.scale);
        /* translate and rotate this object now */
        final var parent = this.entity.getParent() != null
                ? (TransformComponent)this.entity.getParent().getComponent(TransformSystem.componentId) : null;
        if(parent != null){
            // A parent without a transform component is treated as a root, as in the constructor.
            // The new transform is multiplied onto the stored local matrix rather than replacing
            // it, so repeated updates add up; calling update twice with a translation of 1 moves
            // the node by 2.
            final var combined = new Matrix42(localMatrix);
            combined.mul(this.localMatrix);
            this.localMatrix.set(combined.values);
            // This uses the parent's world matrix as it stands now, so a parent that is out of
            // date passes on that stale state.
            this.worldMatrix.set(parent.worldMatrix.values);
            this.worldMatrix.mul(this.localMatrix);
        }else{
            final var combined = new Matrix42(localMatrix);
            combined.mul(this.localMatrix);
            this.localMatrix.set(combined.values);
            // A root has no parent, so its world matrix equals its local matrix.
            this.worldMatrix.set(this.localMatrix.values);
        }
        /* inform listeners about update mutation */
        for (var it = new InnerArrayIterator<>(changeListeners); it.hasNext();) {
            // Listeners include the TransformListeners of children, so descendants are refreshed
            // in this call.
            it.next().accept(this.worldMatrix);
        }
    }

    /**
     * @return a copy of the local matrix
     */
    public Matrix42 getLocalMatrix() {
        return new Matrix42(this.localMatrix);
    }

    /**
     * Updates the local matrix based on the given local
     * matrix. The world matrix object will be updated
     * automatically.
     *
     * @param newLocalMatrix The local matrix describing
     *                       the entry shift to use.
     */
    public void setLocalMatrix(Matrix42 newLocalMatrix){
        /* apply the local transformation as copy */
        this.localMatrix.set(newLocalMatrix.values);
        /* track new world shift matrix */
        final var parent = this.entity.getParent() != null
                ? (TransformComponent)this.entity.getParent().getComponent(TransformSystem.componentId) : null;
        if(parent != null){
            // The same parent rules as in update apply here.
            this.worldMatrix.set(parent.worldMatrix.values);
            // Unlike update, this replaces the local matrix instead of adding onto it.
            this.worldMatrix.mul(newLocalMatrix);
        }else{
            this.worldMatrix.set(newLocalMatrix.values);
        }
        /* inform listeners about update mutation */
        for (var it = new InnerArrayIterator<>(changeListeners); it.hasNext();) {
            it.next().accept(this.worldMatrix);
        }
    }

    @Override
    public void dispose() {
        /* unlink from the parent transform, which may outlive this one */
        final var parent = this.entity.getParent() != null
                ? (TransformComponent)this.entity.getParent().getComponent(TransformSystem.componentId) : null;
        if(parent != null){
            parent.changeListeners.removeIf(listener -> listener instanceof TransformListener
                    && ((TransformListener) listener).transform == this);
        }
    }

    @Override
    public int getId() {
        return TransformSystem.componentId;
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void onPause() {}

    /**
     * A transformation state (POJO) holding
     * the default transform-attributes
     * translation, scale and orientation for a given
     * entity.
     */
    public static final class Defaults {

        public final Vector32 translation = new Vector32(0f);
        public final Quaternion2 orientation = new Quaternion2();
        public final Vector32 scale = new Vector32(1f);

        /**
         * Resets all attributes based
         * on their default values,
         */
        public void reset(){
            translation.setZero();
            // In (x, y, z, w) order this is the identity rotation.
            orientation.set(0f, 0f, 0f, 1f);
            scale.setAll(1f);
        }
    }
}
