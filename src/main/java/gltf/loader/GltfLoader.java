package gltf.loader;

import app.assets.Asset;

/**
 * Builds one asset (a texture, a cube map, a material set, a model) from what a loader read.
 */
public interface GltfLoader extends ModelConverter<Object, Asset> {

    /**
     * Builds a material set.
     */
    interface ListLoader extends GltfLoader, ModelConverter.MaterialConverter {
    }

    /**
     * Builds a drawable model of type T.
     */
    interface ResourceLoader<T extends Asset> extends ModelConverter.SceneConverter {
    }
}
