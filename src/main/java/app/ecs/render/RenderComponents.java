/*
 * Extends the render system to expose its component id under four constant names. It also provides
 * a factory interface typed to this class's key data, and that key data type. All four constants
 * hold the same inherited componentId, fixed when the class initializes.
 */
package app.ecs.render;

import app.ecs.Entity;

/**
 * The render system under the name its users know: the ids of an entity's render component, the
 * factory that builds one, and the key data that picks the factory. The engine's render system is
 * created as this class, so either name reaches it.
 */
public class RenderComponents extends RenderSystem {

    /**
     * An entity holds at most one render component, stored under the render system's id, whatever
     * its kind (text image, 2D button, point...).
     */
    public static final int RENDER_COMPONENT_ID = componentId;
    public static final int RENDER_KEY = componentId;
    public static final int TEXT_IMAGE = componentId;
    public static final int BUTTON2D = componentId;

    /**
     * Narrows the inherited builder so that create returns a RenderComponent for the given entity
     * and key data.
     */
    public interface Factory extends RenderSystem.Builder<Data> {

        @Override
        RenderComponent create(Entity entity, Data data);
    }

    public static class Data extends RenderSystem.RenderKey {

        /**
         * The id goes unchanged to the render key.
         */
        public Data(long id) {
            super(id);
        }
    }
}
