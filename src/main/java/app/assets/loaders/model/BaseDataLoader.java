/*
 * Loads assets with the libGDX AssetManager in two phases, and both phases meet in the shared
 * cache. getDependencies picks a Factory config, reads and parses the file, stores the parsed
 * result under the file name and returns the texture descriptors that result needs. loadSync later
 * removes that cached result and converts it into the final asset, reading textures through a
 * provider built on the manager. loadAsync does nothing, so all parsing happens in
 * getDependencies. Subclasses supply readInput and buildDescriptors, and DescriptorLoader builds
 * descriptors for ModelData by walking its material textures.
 */
package app.assets.loaders.model;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.assets.Asset;
import app.assets.descriptors.ContentDescriptor;
import app.render.texture.provider.AssetManagerTextureProvider;
import gltf.loader.AbstractModelLoader;
import graphics.texture.Texture2;
import model.data.ModelData;
import model.data.material.Material2;
import model.data.texture.EmbeddedTextureInfo;
import model.data.texture.TextureDescriptor2;
import model.params.Factory;
import model.params.Handle;

import java.util.HashMap;

public abstract class BaseDataLoader<DataType extends Asset, InnerData,
    DataInput, P extends Factory<DataType>> extends AsynchronousAssetLoader<DataType, LoaderParams<DataType, P>> {

    /**
     * Used twice per asset: parse turns the ContentDescriptor into InnerData in getDependencies,
     * and its converter turns that InnerData into the asset in loadData.
     */
    public final AbstractModelLoader<DataInput, InnerData, DataType, P> inputProcessor;
    /**
     * A single instance shared by every load that comes without a config; getDependencies
     * overwrites its sourceFolder on each such load.
     */
    public final P defaultParams;
    public final Class<DataType> dataClass;
    /**
     * Passed unchanged into every ContentDescriptor this loader builds.
     */
    public final boolean flipped;
    // Parsed data kept between getDependencies and loadSync, keyed by file name.
    public final HashMap<String, InnerData> cache = new HashMap<>();

    public BaseDataLoader(FileHandleResolver resolver, Class<DataType> dataClass,
        AbstractModelLoader<DataInput, InnerData, DataType, P> inputProcessor, P defaultParams, boolean flipped) {
        super(resolver);
        this.dataClass = dataClass;
        this.flipped = flipped;
        this.inputProcessor = inputProcessor;
        this.defaultParams = defaultParams;
    }

    /**
     * Called from getDependencies only after factory.sourceFolder has been filled in, so relative
     * paths can be resolved against it.
     */
    public abstract DataInput readInput(FileHandle file, P factory);

    /**
     * Called only when parsing returned non-null; isInternal is true when the source file's type
     * is Internal.
     */
    public abstract Array<AssetDescriptor> buildDescriptors(InnerData inner, boolean isInternal);

    /**
     * Builds a Texture2 descriptor that points at a byte range inside already loaded data (data,
     * byteOffset, byteLength, format) and is flagged as embedded.
     */
    public static AssetDescriptor<Texture2> createDescriptor(String texAddr, EmbeddedTextureInfo tex) {
        Handle textureLoadingParams = new Handle();
        textureLoadingParams.data = tex.data;
        textureLoadingParams.byteOffset = tex.byteOffset;
        textureLoadingParams.byteLength = tex.byteLength;
        textureLoadingParams.format = tex.format;
        textureLoadingParams.embedded = true;
        return new AssetDescriptor<>(texAddr, Texture2.class,
            new LoaderParams<>(textureLoadingParams));
    }

    /**
     * Builds a Texture2 descriptor that has only the internal flag set; every other Handle field
     * keeps its default.
     */
    public static AssetDescriptor<Texture2> createSimpleDescriptor(String texAddr, boolean isInternal) {
        Handle textureLoadingParams = new Handle();
        textureLoadingParams.internal = isInternal;
        return new AssetDescriptor<>(texAddr, Texture2.class,
            new LoaderParams<>(textureLoadingParams));
    }

    /**
     * Gets and removes the entry under the cache lock, so each parse is converted at most once; if
     * getDependencies did not run first for this name, or the entry was already taken, the result
     * is null.
     */
    public final Asset loadData(AssetManager manager, String fileName) {
        Asset data;
        InnerData inner;
        synchronized (cache) {
            inner = cache.get(fileName);
            cache.remove(fileName);
        }

        if (inner != null) {
            // By this point the AssetManager has loaded the dependencies declared earlier, so the
            // provider can supply the textures the converter asks for.
            data = inputProcessor.converter.load(inner, new AssetManagerTextureProvider(manager));
        } else {
            data = null;
        }
        return data;
    }

    @Override
    public DataType loadSync(AssetManager manager,
        String fileName, FileHandle file, LoaderParams<DataType, P> parameter) {
        // Unchecked cast; a null from loadData passes through as null.
        return (DataType) loadData(manager, fileName);
    }

    /**
     * Left empty because the parsing runs in getDependencies and the conversion runs in loadSync.
     */
    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file,
        LoaderParams<DataType, P> parameter) {

    }

    /**
     * Final so that every subclass keeps this order: choose config, set source folder, read,
     * parse, cache, then build descriptors.
     */
    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName,
        FileHandle file, LoaderParams<DataType, P> param) {
        P factory = null;
        if (param != null) factory = param.config;
        // The shared default's sourceFolder is cleared first so the folder from an earlier load
        // does not carry over.
        if (factory == null) {
            factory = defaultParams;
            factory.sourceFolder = null;
        }
        String sourceFolder = factory.sourceFolder;
        // A config the caller passes is also changed here; for example, "models/car.json" with no
        // folder set gets sourceFolder "models".
        if (sourceFolder == null || sourceFolder.isEmpty()) {
            factory.sourceFolder = file.parent().path();
        }
        DataInput input = readInput(file, factory);

        ContentDescriptor<DataInput> content
            = new ContentDescriptor<>(fileName, factory, input, dataClass, flipped);
        InnerData inner = inputProcessor.parse(content);

        // Stored even when null; loadData then finds null and returns null.
        synchronized (cache) {
            cache.put(fileName, inner);
        }

        Array<AssetDescriptor> descriptors
            = new Array<>();
        // When parsing yields null, an empty array is returned and no dependencies are declared.
        if (inner != null) {
            descriptors = buildDescriptors(inner, file.type() == Files.FileType.Internal);
        }
        return descriptors;
    }

    /**
     * Fixes the parsed type to ModelData and declares one texture dependency per texture
     * attribute.
     */
    public static abstract class DescriptorLoader<DataType extends Asset,
        DataInput, P extends Factory<DataType>> extends BaseDataLoader<DataType, ModelData, DataInput, P> {

        public DescriptorLoader(FileHandleResolver resolver, Class<DataType> dataClass,
            AbstractModelLoader<DataInput, ModelData, DataType, P> inputProcessor, P defaultParams, boolean flipped) {
            super(resolver, dataClass, inputProcessor, defaultParams, flipped);
        }

        @Override
        public Array<AssetDescriptor> buildDescriptors(ModelData result,
            boolean isInternal) {
            final Array<AssetDescriptor> deps = new Array<>();
            // Each TextureAttribute2 in each material adds one descriptor, so a path used by two
            // materials is listed twice.
            for (Material2 m : result.materials) {
                for (Material2.Attribute2 mat : m.attributes.values()) {
                    if (mat instanceof Material2.TextureAttribute2) {
                        Material2.TextureAttribute2 tex = (Material2.TextureAttribute2) mat;
                        Object info = tex.value;
                        if (info instanceof EmbeddedTextureInfo) {
                            EmbeddedTextureInfo embedded = (EmbeddedTextureInfo) tex.value;
                            deps.add(BaseDataLoader.createDescriptor(embedded.path, embedded));
                        } else {
                            // A non-embedded texture value must be a TextureDescriptor2, or this
                            // cast throws ClassCastException.
                            TextureDescriptor2 texTex = (TextureDescriptor2) info;
                            deps.add(BaseDataLoader.createSimpleDescriptor(texTex.path, isInternal));
                        }
                    }
                }
            }
            return deps;
        }
    }
}
