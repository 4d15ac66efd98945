package app.graphics.math;

import app.graphics.AbstractVector;

/**
 * Typed base shared by the vector classes here; it adds nothing over AbstractVector.
 */
public abstract class GenericVector<C extends GenericVector> extends AbstractVector<C> {

    public GenericVector() {
        super();
    }
}
