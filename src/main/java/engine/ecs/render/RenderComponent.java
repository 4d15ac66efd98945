/*
 * Makes an entity renderable by passing its ShaderSource methods on to the buffer of the NodeBase
 * model held in the entity's ResourceCache. The constructor needs that cache to exist already,
 * which is why RenderSystem lists the cache id among its required components. As a Sink, the
 * component receives world matrices from the entity's TransformComponent and pushes them into the
 * delegate. As a Transformer, it returns the transform state unchanged.
 */
package engine.ecs.render;

import app.assets.descriptors.AssetDescriptor2;
import app.collections.functions.Sink;
import app.collections.functions.Transformer;
import app.comparator.ConvexHull;
import app.comparator.OrientedBox;
import app.ecs.Component;
import app.ecs.Entity;
import app.physics.geometry.Ray2;
import app.render.model.node.NodeBase;
import app.render.model.node.ShaderSource;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import engine.ecs.transform.TransformComponent;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;

/**
 * The render component delegates to the shader source of the
 * entity's cached model and forwards world transformations to it.
 */
public class RenderComponent implements Component, ShaderSource, Sink, Transformer {

    public final RenderSystem system;
    public IntersectionMode intersectionMode = IntersectionMode.TRIANGLE_FAST_INTERSECTION;

    public final ShaderSource delegate;

    public RenderComponent(Entity entity, AssetDescriptor2 descriptor, RenderSystem system){
        this.system = system;
        var cacheSystem = (ResourceCache)entity.requireComponent(CacheSystem.componentId);
        // Passing NodeBase.class makes the cache turn a loaded Drawable2 into its NodeBase state
        // before returning it; the cache keeps that entry and disposes NodeBase entries when the
        // entity's cache is disposed.
        var representation = cacheSystem.get(NodeBase.class, descriptor);
        this.delegate = representation.getBuffer();
    }

    @Override
    public Intersection createShader(Ray2 ray, IntersectionMode mode) {
        return delegate.createShader(ray, mode);
    }

    @Override
    public ConvexHull getBounds() {
        return delegate.getBounds();
    }

    @Override
    public void setTransform(Matrix42 transform) {
        delegate.setTransform(transform);
    }

    @Override
    public Vector32 getAttribute(String name) {
        return delegate.getAttribute(name);
    }

    @Override
    public void setOffset(Vector32 offset) {
        this.delegate.setOffset(offset);
    }

    @Override
    public OrientedBox getMin() {
        return this.delegate.getMin();
    }

    @Override
    public OrientedBox getMax() {
            return this.delegate.getMax();
        }

    @Override
    public ConvexHull getCenter() {
        return this.delegate.getCenter();
    }

    @Override
    public void accept(Object data) {
        // The cast relies on the transform side always sending a Matrix42, which
        // TransformComponent.update, setLocalMatrix and TransformListener all do.
        final var matrix = (Matrix42) data;
        delegate.setTransform(matrix);
    }

    @Override
    public Object apply(Object data) {
        // Returning the state untouched keeps the handler chain in TransformComponent.update
        // going; returning null would make building the local matrix fail.
        final var defaults = (TransformComponent.Defaults) data;
        return defaults;
    }

    @Override
    public int getId() {
        return RenderSystem.componentId;
    }

    /**
     * The delegate is owned by the entity's ResourceCache, whose dispose unloads and disposes it,
     * so nothing is released here.
     */
    @Override
    public void dispose() {
        /* intended to keep empty */
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void onPause() {
        /* intended to keep empty */
    }
}
