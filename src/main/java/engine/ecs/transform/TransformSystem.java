/*
 * Registers the factory that gives an entity its TransformComponent. The component links itself to
 * its parent's transform when it is built and does all the matrix work itself, so this system's
 * update and onCreate stay empty.
 */
package engine.ecs.transform;

import app.ecs.Component;
import app.ecs.ComponentEngine;
import app.ecs.ComponentSystem;
import app.ecs.Entity;

/**
 * The TransformSystem manages the mutation and/or combination
 * between the scene entities.
 */
public class TransformSystem extends ComponentSystem<ComponentSystem.Key, TransformComponent> {

    public static final int componentId = ComponentEngine.registerFactory(new ComponentEngine.Factory() {
        @Override
        public ComponentSystem create(ComponentEngine componentRegistry) {
            return new TransformSystem();
        }
    });

    /**
     * Empty, so a transform can be attached to any entity, while RenderSystem in turn requires it.
     */
    public static final int[] requiredTypes = new int[]{
    };

    @Override
    public boolean accepts(Entity entity, Key properties) {
        // Refuses entities that already own a transform, keeping at most one per entity.
        return !entity.hasComponent(componentId);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void update() {

    }

    @Override
    public int[] getRequiredComponentIds() {
        return requiredTypes;
    }

    @Override
    public int getComponentId() {
        return componentId;
    }

    @Override
    public Component createRepresentation(Entity entity, Key properties) {
        /* allocate the transform representation for an entity */
        return new TransformComponent(entity);
    }
}
