/*
 * Turns a set of node parts plus one transform into a loaded drawable and keeps it available for
 * an entity. The factory obtains a Loader through the creator registry and loads the parts with
 * the transform. It stores the result in the entity's resource cache under the drawable's own
 * descriptor, then wraps it in a CompressedModel3D, which keeps the drawable so that dispose can
 * release it.
 */
package app.scene.model2;

import app.collections.InnerArray;
import app.ecs.Entity;
import app.render.factory.CreatorRegistry;
import app.render.factory.loader.Loader;
import app.render.model.node.NodeBase;
import app.render.model2.Drawable2;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import gfx.matrix.Matrix42;
import gfx.model.Component;
import shader.defaults.ShaderUtils;

public class CompressedModel3D extends Representation3D {

    public static class CompressedModel3DData extends StencilKey implements Component {
        public final InnerArray<NodeBase> parts = new InnerArray<>(16);
        public final Matrix42 transform = new Matrix42();

        public CompressedModel3DData() {
            super(typeId);
        }
    }

    public static class CompressedModel3DFactory implements StencilFactory {
        @Override
        public Representation3D create(Entity entity, StencilKey data) {
            CompressedModel3DData compressedData = (CompressedModel3DData) data;
            // Each call asks the registry's creator for the Loader class to produce a loader.
            Loader loader = (Loader) ShaderUtils.instantiate(CreatorRegistry.class).creators.get(Loader.class).create(); 
            Drawable2 model = loader.load(compressedData.parts, compressedData.transform);
            // The entity must carry a ResourceCache under CacheSystem.componentId; any other
            // component type fails the cast.
            ResourceCache cache = (ResourceCache) entity.getComponent(CacheSystem.componentId);
            cache.store(model.getDescriptor(), model);
            return new CompressedModel3D(entity, model);
        }
    }

    public static final long typeId = registerStencil("CompressedModel3D", new CompressedModel3DFactory());

    public final Drawable2 drawable;

    public CompressedModel3D(Entity entity, Drawable2 drawable) {
        // The descriptor comes from the loaded drawable itself, so the cache entry and this
        // representation share the same key.
        super(entity, drawable.getDescriptor());
        this.drawable = drawable;
    }

    @Override
    public void dispose() {
        drawable.dispose();
    }
    
}
