/*
 * Produces a Light from a JSON file through the BaseDataLoader flow, using JsonInputProcessor with
 * a NodeTripleLoader as the parser. The parsed result is a ModelContext, and it declares four
 * dependencies: one ManagedTexture for each of the first three entries in context.textures, and
 * one Texture2 for context.root.path.
 */
package app.assets.loaders.model;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.render.light.Light;
import gltf.loader.JsonInputProcessor;
import graphics.texture.Texture2.ManagedTexture;
import model.data.ModelContext;
import model.data.texture.NodeData;
import model.loader.NodeTripleLoader;
import model.context.EnvParams;
import model.params.Handle.ModelParamsBuilder;

public class JsonModelLoader extends BaseDataLoader<Light, Object, JsonValue, EnvParams> {

    /**
     * One reader is reused for every file this loader reads.
     */
    public final JsonReader jsonReader;

    public JsonModelLoader(FileHandleResolver resolver,
        EnvParams defaultParams, boolean flipped) {
        super(resolver, Light.class, new JsonInputProcessor(
            new NodeTripleLoader
            ()), defaultParams, flipped);
        jsonReader = new JsonReader();
    }

    @Override
    public JsonValue readInput(FileHandle file, EnvParams factory) {
        // Reads the whole file as one string; the factory is not used here.
        String json = file.readString();
        return jsonReader.parse(json);
    }

    @Override
    public Array<AssetDescriptor> buildDescriptors(Object inner, boolean isInternal) {
        // The inner type is Object, so this cast depends on the processor producing a
        // ModelContext.
        ModelContext context = (ModelContext) inner;
        Array<AssetDescriptor> descriptors = new Array<>();

        // Reads exactly the first three entries, so the context must hold at least three textures.
        for (int i = 0; i < 3; i++) {
            NodeData node = context.textures.get(i);
            // The builder maps every NodeAttribute to that node's path; the descriptor is keyed by
            // the X_POSITIF path and carries the builder as its config, which is the kind
            // SceneLoader.loadSync casts to.
            ModelParamsBuilder builder = new ModelParamsBuilder("");
            for (NodeData.NodeAttribute att : NodeData.NodeAttribute.values()) {
                builder.faces.put(att, node.getPath(att));
            }
            descriptors.add(new AssetDescriptor(node.getPath(NodeData.NodeAttribute.X_POSITIF),
                ManagedTexture.class, new LoaderParams(builder)));
        }

        // The root texture gets the same internal flag as the JSON file.
        descriptors.add(BaseDataLoader.createSimpleDescriptor(context.root.path, isInternal));

        return descriptors;
    }

}
