/*
 * Abstract drawable that answers getState and getDescriptor by asking the wrapped drawable,
 * leaving drawing, grouping, buffer access and placement to subclasses.
 */
package app.render.model.node;

import gfx.matrix.Matrix42;
import app.assets.descriptors.AssetDescriptor2;
import app.render.model2.Drawable2;

/**
 * A drawable implementing class that delegates its state and descriptor.
 */
public abstract class NodeBase implements Drawable2 {
    /**
     * Set once in the constructor and used by both forwarding methods; a null value fails with
     * NullPointerException at the first such call.
     */
    public final Drawable2 delegate;

    public NodeBase(final Drawable2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public NodeBase getState() {
        return delegate.getState();
    }

    @Override
    public AssetDescriptor2 getDescriptor() {
        return delegate.getDescriptor();
    }

    public abstract NodeOps getGroup();

    public abstract ShaderSource getBuffer();

    public abstract void setMatrix(Matrix42 transform);

    public abstract void setPosition(float tx, float ty, float tz);
}
