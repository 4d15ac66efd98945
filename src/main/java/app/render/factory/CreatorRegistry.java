/*
 * Fills a map with one creator per supported type; calling create on any of them throws
 * NotImplementedException carrying that type.
 */
package app.render.factory;

import app.feature.NotImplementedException;
import app.render.factory.loader.Loader;

import java.util.HashMap;

public abstract class CreatorRegistry {
    /** the object creators */
    public final HashMap<Class, Creator> creators;
    /** the types that get a creator */
    public static final Class[] SUPPORTED = {Loader.class};

    public interface Creator<C> {
        C create();
    }

    public CreatorRegistry() {
        this.creators = new HashMap<>(SUPPORTED.length);

        for (Class<?> type : SUPPORTED) {
            // Each creator captures its own loop variable, so the exception names the type it was
            // registered for.
            creators.put(type, new Creator() {
                @Override
                public Object create() {
                    throw new NotImplementedException(type);
                }
            });
        }
    }
}
