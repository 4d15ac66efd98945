/*
 * Builds a ManagedTexture in loadSync by passing a ModelParamsBuilder config and the file name to
 * a SceneProcessor backed by a CubeMapLoader. Without parameters it returns null. It declares no
 * dependencies, and loadAsync does nothing.
 */
package app.assets.loaders.model;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.assets.descriptors.ContentDescriptor;
import gltf.loader.SceneProcessor;
import graphics.texture.Texture2.ManagedTexture;
import model.loader.CubeMapLoader;
import model.params.Handle.ModelParamsBuilder;

public class SceneLoader extends AsynchronousAssetLoader<ManagedTexture, LoaderParams<ManagedTexture, ?>>  {

    /**
     * Created once with a CubeMapLoader that uses the same resolver as this loader.
     */
    public final SceneProcessor processor;
    public final boolean flipped;

    public SceneLoader(FileHandleResolver resolver, boolean flipped) {
        super(resolver);
        this.flipped = flipped;
        processor = new SceneProcessor(new CubeMapLoader(resolver));
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file,
        LoaderParams parameter) {

    }

    @Override
    public ManagedTexture loadSync(AssetManager manager, String fileName, FileHandle file, LoaderParams parameter) {
        ManagedTexture scene = null;
        // With no parameter there is no builder to work from, so the result is null.
        if (parameter != null) {
            // The config must be a ModelParamsBuilder, such as the one JsonModelLoader fills with
            // one path per NodeAttribute.
            ModelParamsBuilder builder = (ModelParamsBuilder) parameter.config;
            ContentDescriptor sceneContent = new ContentDescriptor<>(fileName,
                builder, fileName, ManagedTexture.class, flipped);
            // The content is the file name, and the second argument is null.
            scene = (ManagedTexture) processor.load(sceneContent, null);
        }
        return scene;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LoaderParams parameter) {
        // No dependencies are declared, so the manager goes straight to loadAsync and loadSync.
        return null;
    }
}
