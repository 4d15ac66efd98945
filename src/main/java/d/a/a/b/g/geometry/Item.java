package d.a.a.b.g.geometry;

import java.io.Serializable;

/**
 * Base class for a titled item with a position, rotation and size.
 */
public class Item implements Serializable {
    /**
     * Each instance gets its own zero vectors, so fields are never shared between items.
     */
    public Vector32 position = new Vector32(), rotation = new Vector32(), size = new Vector32();
    public String title;
    public float weight;

    /**
     * Builds an item of a concrete type from its title.
     */
    public static interface Factory<T extends Item> {
        public T create(String title);
    }
}
