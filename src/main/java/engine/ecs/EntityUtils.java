/*
 * Static helpers for entities. refresh passes an entity's current local matrix back through the
 * transform component's setter, so the component's own update work runs again.
 */
package engine.ecs;

import app.ecs.Entity;
import engine.ecs.transform.TransformComponent;
import engine.ecs.transform.TransformSystem;

/**
 * Helpers on entities of the component engine.
 */
public final class EntityUtils {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private EntityUtils() {
    }

    /**
     * Rebuilds the entity's world matrix from its parent's and its own local matrix, and tells the
     * transform listeners (children included). An entity without a transform is left as it is.
     */
    public static void refresh(final Entity entity) {
        final TransformComponent transform = entity.getComponent(TransformSystem.componentId);
        if (transform != null) {
            // The component's own localMatrix is passed back with no new values; the setter's
            // update path is what does the work.
            transform.setLocalMatrix(transform.localMatrix);
        }
    }
}
