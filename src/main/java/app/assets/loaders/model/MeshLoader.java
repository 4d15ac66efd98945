/*
 * Reads a JSON file in loadAsync and keeps the result in a field until loadSync returns and clears
 * it, so each loadAsync must be paired with its own loadSync. It takes the id of the first
 * material, if there is one, and parses the required "path" string with a SceneParser into a
 * PathBuilder. It negates y in every parsed point and builds MeshData from the first path only.
 */
package app.assets.loaders.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.assets.descriptors.ContentDescriptor;
import app.collections.InnerArray;
import gfx.math.vector2.Vector22;
import app.render.mesh.MeshData;
import gltf.json.JsonParser;
import gltf.json.JsonScanner;
import gltf.json.PathBuilder;
import gltf.json.SceneParser;
import model.params.Factory;

public class MeshLoader extends AsynchronousAssetLoader<MeshData, LoaderParams<MeshData, ?>> {

    public final boolean flipped;
    public final JsonParser parser;
    /**
     * The pending result, handed over from loadAsync to loadSync.
     */
    public MeshData result;

    public MeshLoader(FileHandleResolver resolver, boolean flipped) {
        super(resolver);
        this.flipped = flipped;
        parser = new JsonParser();
    }

    @Override
    public Array getDependencies(String fileName, FileHandle file, LoaderParams parameter) {
        return null;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file,
        LoaderParams parameter) {
        // Stays null when "materials" is missing or empty.
        String materialUuid = null;

        Factory config = parameter != null ? parameter.config : null;
        ContentDescriptor<String> textContent = new ContentDescriptor<>(fileName,
            config, file.readString(), MeshData.class, flipped);
        BaseJsonReader jsonReader = parser.reader;
        byte[] bytes = ((String) textContent.content).getBytes();
        JsonValue texts = jsonReader.parse(new ByteArrayInputStream(bytes));

        JsonValue materialBlocks = texts.get("materials");
        if (materialBlocks != null) {
            // Only the first material's id is kept; any later entries are ignored.
            JsonValue materialTemp = materialBlocks.child();
            if (materialTemp != null) {
                materialUuid = materialTemp.get("id").asString();
            }
        }

        // require throws if "path" is missing, so every mesh file needs this string.
        JsonValue shapeJson = texts.require("path");
        String path = shapeJson.asString();
        SceneParser pathParser = new SceneParser();
        PathBuilder builder = new PathBuilder();
        // The builder must be attached before parse so the parsed points are collected into
        // builder.paths.
        pathParser.builder = builder;

        try {
            pathParser.reader = new JsonScanner.CharReader(path);
            pathParser.parse();
        } catch (IOException e) {
            // A read failure is handed to the parser's error method rather than rethrown here.
            pathParser.error(e.getMessage());
        }

        // Flip the y axis of every point.
        for (InnerArray<Vector22> shape : builder.paths) {
            for (Vector22 point : shape) {
                point.y = -point.y;
            }
        }

        // Only the first path becomes the mesh, so parsing must yield at least one path.
        InnerArray<Vector22> shape = builder.paths.get(0);
        result = new MeshData(textContent, materialUuid, shape);
    }

    @Override
    public MeshData loadSync(AssetManager manager, String fileName,
        FileHandle file, LoaderParams parameter) {
        // Returns the pending mesh and clears it; a second call returns null.
        MeshData mesh = result;
        result = null;
        return mesh;
    }
}
