/*
 * Attaches a RenderComponent to entities that carry a stencil representation, a cache and a
 * transform. createRepresentation reads the model descriptor from the Representation3D and builds
 * the component through the entity's cache. It then registers the component on the
 * TransformComponent both as a change listener and as an update handler. update and onCreate do
 * nothing; all the work happens at attach time and through transform notifications.
 */
package engine.ecs.render;

import app.ecs.Component;
import app.ecs.ComponentEngine;
import app.ecs.ComponentSystem;
import app.ecs.Entity;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import engine.ecs.cache.CacheSystem;
import engine.ecs.transform.TransformComponent;
import engine.ecs.transform.TransformSystem;

/**
 * Extracts the ShaderSource interface from a mesh providing
 * the shader instance used during ray-tracing.
 */
public class RenderSystem extends ComponentSystem<ComponentSystem.Key, RenderComponent> {

    public static final int componentId = ComponentEngine.registerFactory(new ComponentEngine.Factory() {
        @Override
        public ComponentSystem create(ComponentEngine componentRegistry) {
            return new RenderSystem();
        }
    });

    /**
     * Lists the components that createRepresentation and the RenderComponent constructor fetch
     * with requireComponent; reading these componentId fields also runs each system's factory
     * registration.
     */
    public static final int[] requiredTypes = new int[]{
            CacheSystem.componentId, TransformSystem.componentId,
            StencilPass.stencilComponentId
    };

    @Override
    public boolean accepts(Entity entity, Key properties) {
        // Of the required components, only the stencil component is checked here.
        return !entity.hasComponent(componentId)
                && entity.hasComponent(StencilPass.stencilComponentId);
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
        final var repr = (Representation3D) entity.requireComponent(StencilPass.stencilComponentId);
        final var transform = (TransformComponent) entity.requireComponent(TransformSystem.componentId);
        // The descriptor comes from the stencil's model, so the cache loads the same asset the
        // stencil represents.
        final var renderComponent = new RenderComponent(entity, repr.model.getDescriptor(), this);
        /* listen to world transformations */
        transform.changeListeners.add(renderComponent);
        /* hook into the transformation state before the local matrix is built */
        transform.updateHandlers.add(renderComponent);
        return renderComponent;
    }
}
