/*
 * Loads a Texture2 entirely inside loadSync: it uses the caller's Handle or builds one, fills in a
 * missing format and passes the file name itself as the content.
 */
package app.assets.loaders.model;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.assets.descriptors.ContentDescriptor;
import graphics.texture.Texture2;
import model.loader.TextureLoader;
import model.params.Factory;
import model.params.Handle;

/**
 * Loads a Texture2 through gltf.loader.MaterialLoader on the render thread and declares no dependencies.
 */
public class DefaultModelLoader extends AsynchronousAssetLoader<Texture2, LoaderParams<Texture2, ?>> {

    /**
     * Built once with a TextureLoader and reused for every texture this loader produces.
     */
    public final gltf.loader.MaterialLoader loader;
    public final boolean flipped;

    public DefaultModelLoader(FileHandleResolver resolver, boolean flipped) {
        super(resolver);
        this.flipped = flipped;
        loader = new gltf.loader.MaterialLoader(new TextureLoader());
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, LoaderParams parameter) {

    }

    @Override
    public Texture2 loadSync(AssetManager manager, String fileName, FileHandle file, LoaderParams parameter) {
        // When a config is given it must be a Handle, since it is cast at the else branch, and its
        // format may be written to below.
        Factory data = parameter == null ? null : parameter.config;
        Handle params;
        if (data == null) {
            params = new Handle();
            // Without a config, only the internal flag is derived, from the file's type.
            params.internal = file.type() == Files.FileType.Internal;
        } else {
            params = (Handle) data;
        }

        // Without an explicit format, use the file extension.
        if (params.format == null) {
            // For "sky.png" this gives "png"; a name with no dot gives lastIndexOf -1, so the
            // whole name becomes the format.
            params.format = fileName.substring(fileName.lastIndexOf('.') + 1);
        }

        ContentDescriptor content = new ContentDescriptor<>(fileName,
            params, fileName, Texture2.class, flipped);
        // The content passed here is the file name rather than the file bytes, and the second
        // argument is null.
        return (Texture2) loader.load(content, null);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LoaderParams parameter) {
        return null;
    }
}
