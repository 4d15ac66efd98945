/*
 * Loads a Drawable2 from glTF JSON text. readInput reads the file as a string and parses it once
 * with the shared JsonReader to find its buffers. The bytes of the first buffer whose uri is not a
 * data URI are stored in the BinaryParams, and the raw JSON string is returned for
 * JsonStringModelLoader. isWithin keeps that buffer path inside the model's folder.
 */
package app.render.loader;

import app.assets.loaders.model.BaseDataLoader;
import app.render.model2.Drawable2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import gltf.loader.JsonStringModelLoader;
import model.binary.BinaryParams;
import model.params.Factory;
import model.loader.ModelLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GltfLoader extends BaseDataLoader.DescriptorLoader {
    /**
     * Reused on each readInput call; here it only scans the buffers list.
     */
    public final BaseJsonReader parser;


    public GltfLoader(FileHandleResolver resolver, boolean flipColor) {
        super(resolver, Drawable2.class,
                new JsonStringModelLoader(new ModelLoader()),
                new BinaryParams(""),
                flipColor);
        this.parser = new JsonReader();
    }

    @Override
    public Object readInput(FileHandle handle, Factory params) {
        BinaryParams binaryParams = (BinaryParams) params;
        String rawJson = handle.readString();

        // The JSON is parsed from its bytes only to locate buffers; the unchanged string is what
        // readInput returns.
        InputStream input = new ByteArrayInputStream(rawJson.getBytes());
        JsonValue root = this.parser.parse(input);
        // Reads the first buffer that lives in a file next to the model instead of a data URI.
        for (JsonValue buffer = root.get("buffers").child; buffer != null; buffer = buffer.next) {
            String uri = buffer.getString("uri");
            boolean isDataUri = uri.startsWith("data:");
            if (!isDataUri) {
                // The uri is lowercased and resolved against the model file's own folder, so a
                // model at models/car/car.gltf with uri Car.BIN gives models/car/car.bin.
                String relativePath = uri.toLowerCase();
                String baseDir = handle.parent().path() + "/";
                String binPath = baseDir + relativePath;
                // A uri such as ../other/x.bin canonicalises outside the base folder and is
                // rejected before any read.
                if (!isWithin(new File(baseDir), new File(binPath))) {
                    throw new GdxRuntimeException("Buffer uri outside of model folder: " + uri);
                }
                FileHandle bufferFile = Gdx.files.absolute(binPath);

                // The buffer bytes reach the model loader through binaryParams rather than the
                // return value; if every buffer is a data URI, bytes is left untouched.
                binaryParams.bytes = bufferFile.readBytes();
                break;
            }
        }
        return rawJson;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * check. Appending the separator stops a sibling such as /a/models2 from matching the base
     * /a/models. An IOException from canonicalisation is rethrown as GdxRuntimeException.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

}
