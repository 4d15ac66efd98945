/*
 * Wraps a model node, loaded through the owning entity's resource cache, as the stencil-pass
 * component of that entity. Most NodeOps calls are forwarded unchanged to the model's group.
 * Matrices pushed through accept replace the model's matrix. A static registry on StencilPass maps
 * model names to one-bit stencil keys and their factories. Texture bindings are tracked by name in
 * texturesByName, so a texture that no name still uses can be dropped from the cache. pause and
 * resume toggle visible, which StencilPass checks before drawing.
 */
package app.render.stencil;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.SourcedDescriptor;
import app.collections.InnerArray;
import app.collections.functions.Sink;
import app.ecs.ComponentSystem;
import app.ecs.Entity;
import app.render.shader4.SceneShaderPass;
import model.data.Animation2;
import model.data.attribute.AttributeType;
import app.render.model2.Drawable2;
import app.render.model.node.NodeBase;
import app.render.model.node.NodeOps;
import app.render.model.node.ValueSink;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import gfx.matrix.Matrix42;
import graphics.ext.TextureBase;
import java.util.HashMap;
import java.util.Map;

public class Representation3D implements ComponentSystem.Lifecycle, NodeOps, Sink {

    public final NodeBase model;
    public final Entity owner;
    public final HashMap<String, SourcedDescriptor> texturesByName = new HashMap<>();

    public Representation3D(Entity e, AssetDescriptor2 descriptor) {
        // The type check uses identity, so a descriptor whose type is a subclass of Drawable2 is
        // also rejected.
        if(descriptor.type != Drawable2.class) throw new RuntimeException("Trying to create a Representation3D with a non model asset");

        // The owner must already carry a cache component, since requireComponent is used; the
        // model is the NodeBase that cache resolves for this descriptor.
        this.model = ((ResourceCache) e.requireComponent(CacheSystem.componentId)).get(NodeBase.class, descriptor);
        this.owner = e;
    }

    /**
     * Gives each distinct name a one-bit key and stores its factory under that key. For example,
     * registering "a" then "b" yields 1 and 2, and registering "a" again returns 1 without
     * replacing the factory.
     */
    public static <Option extends StencilPass.StencilKey> long registerStencil(String modelName, StencilPass.StencilFactory<Option> factory){
        int index = StencilPass.stencilNames.indexOf(modelName);
        if (index < 0) {
            // The bit is taken from size before the name is added, so each name gets the bit of
            // its own index, the same 1L << index value returned for repeat
            // registrations.
            long stencilKey = 1L << ( StencilPass.stencilNames.size);
            StencilPass.stencilNames.add(modelName);
            StencilPass.stencilFactories.put(stencilKey, factory);
            return stencilKey;
        } else {
            return 1L << index;
        }
    }

    @Override
    public final int getId() {
        // Every representation reports the single stencil component id, so an entity holds at most
        // one of them.
        return StencilPass.stencilComponentId;
    }

    @Override
    public void onPause() {
        // Pausing the component resets the model's group, the same effect as reset.
        this.model.getGroup().reset();
    }

    @Override
    public void end() {
        this.model.getGroup().end();
    }

    @Override
    public void setIndex(String name, int index) {
        this.model.getGroup().setIndex(name, index);
    }

    @Override
    public void reset() {
        this.model.getGroup().reset();
    }

    @Override
    public boolean isActive() {
        return this.model.getGroup().isActive();
    }

    @Override
    public ValueSink createBinding(String name, AttributeType type) {
        return this.model.getGroup().createBinding(name, type);
    }

    @Override
    public InnerArray<String> getNames() {
        return this.model.getGroup().getNames();
    }

    @Override
    public boolean hasKey(String attribute, AttributeType type) {
        return this.model.getGroup().hasKey(attribute, type);
    }

    @Override
    public boolean matches(TextureBase texture, InnerArray<String> names) {
        return this.model.getGroup().matches(texture, names);
    }

    @Override
    public void setOptions(Animation2 options) {
        this.model.getGroup().setOptions(options);
    }

    @Override
    public ValueSink findBinding(String attribute, AttributeType type) {
        return this.model.getGroup().findBinding(attribute, type);
    }

    @Override
    public SceneShaderPass.StencilSetting getShader() {
        return this.model.getGroup().getShader();
    }

    @Override
    public void accept(Object o) {
        // The argument must be a Matrix42, or the cast throws ClassCastException.
        this.model.setMatrix((Matrix42) o);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void resume(){
        visible = true;
    }

    @Override
    public void pause(){
        visible = false;
    }
    /**
     * Defaults to true, so a new representation is drawn until pause is called.
     */
    public boolean visible = true;

    /**
     * @param descriptor texture descriptor
     * @param names names the texture is bound to
     * @return true if the model accepted the texture
     */
    public boolean updateTextureBindings(SourcedDescriptor descriptor, InnerArray<String> names) {
        // The texture is resolved through the owner's cache. On a match, each name is rebound to
        // the new descriptor. Replaced descriptors are gathered by path so that a texture bound
        // under several names is handled once. Each replaced path other than the new one is passed
        // to removeTexture. Example: "albedo" and "normal" both on P1 are rebound to P2, helper
        // holds P1, and P1 is removed because no name binds it any more. If nothing matches, the
        // new descriptor itself is handed to removeTexture.
        ResourceCache cache = (ResourceCache) this.owner.requireComponent(CacheSystem.componentId);
        TextureBase base = cache.get(TextureBase.class, descriptor);
        if(this.model.getGroup().matches(base, names)) {
            HashMap<String, SourcedDescriptor> helper = new HashMap<>();
            for (String name : names) {
                SourcedDescriptor old = texturesByName.get(name);
                if (old != null) helper.put(old.path, old);
                texturesByName.put(name, descriptor);
            }
            for (Map.Entry<String, SourcedDescriptor> entry : helper.entrySet()) {
                if (!entry.getKey()
                        .equals(descriptor.path)) {
                    removeTexture(cache, entry.getValue());
                }
            }
            return true;
        } else {
            removeTexture(cache, descriptor);
            return false;
        }
    }

    public final boolean removeTexture(ResourceCache cache, SourcedDescriptor descriptor){
        // Returns false and leaves the cache alone while any name still binds a descriptor with
        // the same path.
        for(SourcedDescriptor bound : texturesByName.values()) if(bound.path.equals(descriptor.path)) return false;
        // The loader is unloaded only if the cache actually held the entry; true is returned
        // either way.
        if (cache.entries.remove(descriptor) != null) {
            CacheSystem cacheSystem = cache.cacheSystem;
            // Unloads from the loader that matches how the descriptor was loaded: async-flagged ones
            // from textureCache, the rest from bufferCache, as ResourceCache does.
            if (descriptor.async) cacheSystem.textureCache.unload(descriptor);
            else cacheSystem.bufferCache.unload(descriptor);
        }
        return true;


    }

}
