package app.graphics.math;

import gfx.math.VectorBase;

/**
 * Typed base shared by the vector classes here; it adds nothing over VectorBase.
 */
public abstract class GenericVector<C extends GenericVector> extends VectorBase<C> {

    public GenericVector() {
        super();
    }
}
