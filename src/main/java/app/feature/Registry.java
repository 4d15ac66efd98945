/*
 * Abstract holder of a public class-to-factory map. Each instance is seeded with one placeholder
 * factory for every class in knownClasses, and each placeholder's create throws
 * NotImplementedException naming its class. Callers or subclasses replace map entries to supply
 * working factories.
 */
package app.feature;

import app.assets.AssetLoader2;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;
import app.render.shader4.SceneShaderPass;
import app.render.shader4.BackgroundShaderPass;
import app.feature.style.StyleFactory;
import app.render.factory.CreatorRegistry;
import java.util.HashMap;

public abstract class Registry {

    public interface Factory<C> {

        C create();
    }

    public Registry() {
    }

    public final static Class[] knownClasses = {
        Pointer.Camera2.class,
        Pointer.OverlayCamera.class,
        SceneShaderPass.class,
        BackgroundShaderPass.class,
        Canvas2.class,
        StyleFactory.class,
        CreatorRegistry.class,
        AssetLoader2.SyncLoader.class,
        AssetLoader2.AsyncLoader.class
    };

    public final HashMap<Class, Factory> factories = new HashMap<>();

    {
        // Runs in the instance initializer, so every new Registry starts with its own map of
        // placeholders.
        for(Class type : knownClasses) {
            // The anonymous factory captures the loop variable, so each throws with its own
            // class's name.
            factories.put(type, new Factory() {
                public Object create() {
                    throw new NotImplementedException(type);
                }
            });
        }
    }
}
