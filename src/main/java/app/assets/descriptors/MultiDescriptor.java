/*
 * An asynchronous Drawable2 descriptor that bundles a list of components. Each public constructor
 * makes its path unique by appending the shared static counter. For example, with the counter at
 * 0, two descriptors for key "tree" get the paths "tree_0" and "tree_1". The components are copied
 * into a new InnerArray.
 */
package app.assets.descriptors;

import app.collections.InnerArray;
import app.render.model2.Drawable2;
import gfx.model.Component;
import java.util.Collection;

public class MultiDescriptor extends AssetDescriptor2 {

    public final InnerArray<Component> processors;

    /**
     * Incremented once by each public constructor call and never reset here.
     */
    public static int counter = 0;

    public MultiDescriptor(String key, Component ... components) {
        super(key + "_" + (counter++), Drawable2.class, true);
        this.processors = new InnerArray<>(16);
        processors.appendArray(components);
    }

    public MultiDescriptor(String key, Collection<Component> components) {
        super(key + "_" + (counter++), Drawable2.class, true);
        this.processors = new InnerArray<>(16);
        processors.addAll(components);
    }

    /**
     * Used by withPath to copy the components under a path that is already final.
     */
    private MultiDescriptor(Collection<Component> components, String path) {
        super(path, Drawable2.class, true);
        this.processors = new InnerArray<>(16);
        processors.addAll(components);
    }

    @Override
    public AssetDescriptor2 withPath(String path) {
        // The resolved path is used as given, without a new counter suffix.
        return new MultiDescriptor(processors, path);
    }
}
