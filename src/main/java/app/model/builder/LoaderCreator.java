/*
 * Creator that keeps the Loader given at construction and returns that same object from every
 * create call.
 */
package app.model.builder;

import app.render.factory.CreatorRegistry;
import app.render.factory.loader.Loader;

public final class LoaderCreator implements CreatorRegistry.Creator {

    public final Loader loader;

    public LoaderCreator(final Loader loader) {
        this.loader = loader;
    }

    @Override
    public final Object create() {
        return loader;
    }

}
