package engine.ecs.cache;

import app.assets.Asset;
import app.assets.descriptors.AssetDescriptor2;
import app.ecs.Component;
import app.render.model.node.NodeBase;
import app.render.model2.Drawable2;

import java.util.HashMap;

/**
 * Context specific cache to bind assets to a lifespan (i.e. entity-lifespan)
 */
public class ResourceCache implements Component {

    public final HashMap<AssetDescriptor2, Asset> entries = new HashMap<>();
    public final CacheSystem cacheSystem;

    public ResourceCache(CacheSystem cacheSystem){
        this.cacheSystem = cacheSystem;
    }

    /**
     * Stores the asset in this cache bound
     * to its parent entity life span. Will be
     * unloaded once the entity gets removed.
     */
    public void store(AssetDescriptor2 descriptor, Asset asset) {
        // The asset must be a Drawable2; any other type fails this cast with a ClassCastException.
        Drawable2 drawable = (Drawable2)asset;
        var retainedAsset = drawable.getState();
        // The entry is keyed under NodeBase.class, so a later get(NodeBase.class, ...) with the
        // same path and async flag finds it, given that the descriptor's equality covers these
        // fields.
        var bufferDescriptor = new AssetDescriptor2<>(descriptor.path, NodeBase.class, descriptor.async);
        this.entries.put(bufferDescriptor, retainedAsset);
    }

    /**
     * @return either a global asset, or an asset bound
     * to the lifecycle of the parent entity. See cache
     * system for further information.
     */
    @SuppressWarnings("unchecked")
    public <Type extends Asset> Type get(Class<Type> type, AssetDescriptor2 descriptor){
        Asset asset;
        // A miss loads the asset through the loaders; a hit returns the entry already held without
        // loading again.
        if(!entries.containsKey(descriptor)) {
            asset = descriptor.async ?
                    cacheSystem.textureCache.load(descriptor) :
                    cacheSystem.bufferCache.load(descriptor);
            // A NodeBase request on a Drawable2 keeps its state instead of the drawable itself,
            // the same as store does.
            if(type == NodeBase.class && asset instanceof Drawable2){
                asset = ((Drawable2) asset).getState();
            }
            // The key is rebuilt with the requested type, so the same path requested as two types
            // gives two entries.
            var retainedDescriptor = new AssetDescriptor2<>(descriptor.path, type, descriptor.async);
            entries.put(retainedDescriptor, asset);
        }else{
            asset = entries.get(descriptor);
        }
        return (Type)asset;
    }

    /**
     * Requests an unload of this cached
     * models so the cache systems can
     * evict the resources
     */
    @Override
    public void dispose() {
        // Every key is released through the loader chosen by its async flag, the same choice used
        // when loading.
        for (AssetDescriptor2 descriptor : entries.keySet()) {
            if (descriptor.async) {
                cacheSystem.textureCache.unload(descriptor);
            } else {
                cacheSystem.bufferCache.unload(descriptor);
            }
        }
        // Only NodeBase values are disposed here; other assets are left to the loaders' unload.
        for(var instance : entries.values()){
            if(instance instanceof NodeBase){
                instance.dispose();
            }
        }
    }

    @Override
    public int getId() {
        return CacheSystem.componentId;
    }

    @Override
    public void pause() {}
    @Override
    public void resume() {}
    @Override
    public void onPause() {}
}
