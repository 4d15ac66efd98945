/*
 * Registry whose constructor maps the Loader type to a creator that hands back one shared
 * ModelMerger on every request.
 */
package app.model.builder;

import app.render.model.merge.ModelMerger;
import app.render.factory.CreatorRegistry;
import app.render.factory.loader.Loader;

public class ComponentRegistry extends CreatorRegistry {

    public ComponentRegistry() {
        final Creator loaderCreator = new LoaderCreator(new ModelMerger());
        creators.put(Loader.class, loaderCreator);
    }

}
