/*
 * Gives each entity a single ResourceCache component that holds a reference back to this system
 * and loads and unloads assets through its two loaders, one synchronous and one asynchronous. Both
 * loaders are created once per system and shared by every cache the system creates. update
 * advances both loaders, and dispose releases them after the base system's own teardown.
 */
package engine.ecs.cache;

import app.assets.AssetLoader2;
import app.ecs.ComponentEngine;
import app.ecs.ComponentSystem;
import app.ecs.Entity;
import shader.defaults.ShaderUtils;

/**
 * The cache system is an ECS wrapper for the
 * AssetLoader that pulls the functionality
 * into the Entity-Component-System implementing
 * context specific bindings and unloading to an
 * entities life span.
 */
public class CacheSystem extends ComponentSystem<ComponentSystem.Key, ResourceCache> {

    /**
     * The id is assigned during class initialisation, so reading this field from another class, as
     * RenderSystem's requiredTypes does, registers the factory first.
     */
    public static final int componentId = ComponentEngine.registerFactory(CacheSystem::new);
    public static final int[] requiredTypes = new int[0];

    public final AssetLoader2.SyncLoader textureCache;
    public final AssetLoader2.AsyncLoader bufferCache;

    public CacheSystem(ComponentEngine componentRegistry){
        this.textureCache = ShaderUtils.instantiate(AssetLoader2.SyncLoader.class);
        this.bufferCache = ShaderUtils.instantiate(AssetLoader2.AsyncLoader.class);
    }

    @Override
    public boolean accepts(Entity entity, Key properties) {
        // Refuses an entity that already owns a cache, so it never receives a second
        // ResourceCache.
        return !entity.hasComponent(componentId);
    }

    @Override
    public void dispose(){
        super.dispose();
        this.textureCache.dispose();
        this.bufferCache.dispose();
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
    public app.ecs.Component createRepresentation(Entity entity, Key properties) {
        // Each component gets its own entry map but shares this system's loaders.
        return new ResourceCache(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void update() {
        this.textureCache.update();
        this.bufferCache.update();
    }
}
