/*
 * Defines the step after parsing: load takes what a loader produced plus a TextureProvider and
 * returns the built result. The nested interfaces fix the input to ModelData for scenes, or to any
 * Object for material sets.
 */
package gltf.loader;

import app.assets.Asset;
import graphics.texture.TextureProvider;
import model.data.ModelData;

/**
 * Turns what a model loader parsed into the asset it stands for, with its textures taken from
 * the provider.
 */
public interface ModelConverter<In, Out> {

    Out load(In data, TextureProvider provider);

    /**
     * Builds a drawable model from the parsed model data.
     */
    interface SceneConverter extends ModelConverter<ModelData, Asset> {
    }

    /**
     * Builds a material set from the parsed model data.
     */
    interface MaterialConverter extends ModelConverter<Object, Asset> {
    }
}
