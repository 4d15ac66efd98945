/*
 * Reads a JSON file in loadAsync into a StringArrayHolder that holds the required "id" and the id
 * of each entry in "materials". The result is kept in the material field until loadSync returns
 * and clears it. Since one instance holds one pending result, each loadAsync must be followed by
 * its own loadSync before the next asset begins.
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

import app.assets.descriptors.ContentDescriptor;
import app.collections.InnerArray;
import gltf.loader.holder.JsonReaderHolder;
import gltf.loader.holder.StringArrayHolder;
import model.params.Factory;

public class MaterialLoader extends AsynchronousAssetLoader<StringArrayHolder, LoaderParams<StringArrayHolder, ?>> {

    public final boolean flipped;
    public final JsonReaderHolder parser;
    /**
     * The pending result, handed over from loadAsync to loadSync.
     */
    public StringArrayHolder material;

    public MaterialLoader(FileHandleResolver resolver, boolean flipped) {
        super(resolver);
        this.flipped = flipped;
        parser = new JsonReaderHolder();
    }

    @Override
    public StringArrayHolder loadSync(AssetManager manager, String fileName,
        FileHandle file, LoaderParams parameter) {
        // Returns the pending result and clears it; a second call without a new loadAsync returns
        // null.
        StringArrayHolder mat = material;
        material = null;
        return mat;
    }

    @Override
    public Array getDependencies(String fileName, FileHandle file, LoaderParams parameter) {
        return null;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file,
        LoaderParams parameter) {
        // The config may be null when no parameters were passed.
        Factory config = parameter != null ? parameter.config : null;
        ContentDescriptor<String> textContent = new ContentDescriptor<>(fileName,
            config, file.readString(), StringArrayHolder.class, flipped);
        BaseJsonReader jsonReader = parser.reader;
        // getBytes uses the platform default charset to re-encode the text already read by
        // readString.
        byte[] bytes = ((String) textContent.content).getBytes();
        JsonValue texts = jsonReader.parse(new ByteArrayInputStream(bytes));
        // require throws if the top-level "id" field is missing.
        String id = texts.require("id").asString();
        InnerArray<String> materials = new InnerArray<>(16);

        JsonValue materialsArray = texts.get("materials");
        // A missing "materials" field leaves the list empty; each entry in it needs an "id" field.
        if (materialsArray != null) {
            for (JsonValue tempParser = materialsArray.child; tempParser != null; tempParser = tempParser.next) {
                String matId = tempParser.get("id").asString();
                materials.add(matId);
            }
        }
        material = new StringArrayHolder(textContent, id, materials);
    }
}
