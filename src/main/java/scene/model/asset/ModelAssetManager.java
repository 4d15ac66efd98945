/*
 * Loads models, material sets, meshes, textures and lights through the AssetLoader2 interface by
 * wrapping an extended libGDX AssetManager. The constructor registers loaders keyed by asset type
 * and, for most, by file suffix, all sharing one resolver and the isFlipped() value, and fills a
 * map from component classes to shape builders. load takes one of three routes: in-memory content
 * is decoded at once and registered, a sourced path is queued on the inner manager, or a list of
 * components is built into one model with ModelBuilder. It then blocks on finishLoading and
 * returns the stored asset. A path that is already registered gains reference counts instead of
 * being rebuilt.
 */
package scene.model.asset;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.assets.Asset;
import app.assets.AssetLoader2;
import app.assets.ResolvingLoader;
import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.ContentDescriptor;
import app.assets.descriptors.MultiDescriptor;
import app.assets.descriptors.SourcedDescriptor;
import app.assets.loaders.model.BaseDataLoader;
import app.assets.loaders.model.DefaultModelLoader;
import app.assets.loaders.model.JsonModelLoader;
import app.assets.loaders.model.LoaderParams;
import app.assets.loaders.model.MaterialLoader;
import app.assets.loaders.model.MeshLoader;
import app.assets.loaders.model.SceneLoader;
import graphics.ext.TextureBase;
import graphics.texture.Texture2;
import app.model.builder.shape.ArrowBuilder;
import app.model.builder.shape.BoxBuilder;
import app.model.builder.shape.EllipseBuilder;
import app.model.builder.shape.LineBuilder;
import app.model.builder.shape.ModelNodeBuilder;
import app.model.builder.shape.QuadBuilder;
import app.model.builder.shape.QuadModelBuilder;
import app.model.builder.shape.RawMeshBuilder;
import app.model.builder.shape.RectMeshBuilder;
import app.model.builder.shape.SphereBuilder;
import app.render.light.Light;
import app.render.loader.ByteStreamLoader;
import app.render.loader.GltfLoader;
import app.render.loader.ModelDependencyLoader;
import app.render.mesh.MeshData;
import app.render.model2.Drawable2;
import app.render.texture.provider.ManagedTextureProvider;
import app.scene.model.ModelResource;
import gfx.model.Component;
import gfx.model.CylinderShape;
import gfx.model.Environment2;
import gfx.model.Mesh2;
import gfx.model.Primitive;
import gfx.model.SphereShape;
import gfx.model.Transform;
import gltf.loader.ModelLoaderBase;
import gltf.loader.ModelLoaderG3D;
import gltf.loader.ParamLoaderBase;
import gltf.loader.PreparsedJsonLoader;
import gltf.loader.JsonStringVersionedLoader;
import gltf.loader.RawStringModelLoader;
import gltf.loader.AbstractModelLoader;
import gltf.loader.holder.StringArrayHolder;
import model.context.BinaryContext;
import model.binary.BinaryParams;
import model.context.EnvParams;
import model.params.Factory;
import model.context.MtlContext;
import model.data.ModelData;
import model.loader.MaterialSetLoader;
import model.loader.ModelLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public abstract class ModelAssetManager implements AssetLoader2 {
    /**
     * Resolves asset paths as absolute file paths and reports no flip.
     */
    public static class DefaultModelAssetManager extends ModelAssetManager implements AsyncLoader {
        public DefaultModelAssetManager() {
            super(new AbsoluteFileHandleResolver());
        }

        @Override
        public boolean isFlipped() {
            return false;
        }
    }

    /**
     * Wraps an anonymous manager that resolves internal files and flips, reached through the
     * inherited loader field.
     */
    public static class InternalModelAssetManager
            extends ResolvingLoader<ModelAssetManager>
            implements SyncLoader {
        public InternalModelAssetManager() {
            super(new ModelAssetManager(new InternalFileHandleResolver()) {
                @Override
                public boolean isFlipped() {
                    return true;
                }
            });
        }

        @Override
        public String resolvePath(String assetPath) {
            // Each path gets AssetLoader2.Defaults.EMPTY_PATH in front of it before the wrapped
            // manager sees it.
            return AssetLoader2.Defaults.EMPTY_PATH + assetPath;
        }

        @Override
        public void dispose() {
            // Only the inner AssetManager of the wrapped loader is disposed.
            loader.assets.dispose();
        }
    }

    public static class DependencyAssetManager extends AssetManager {
        public DependencyAssetManager(FileHandleResolver resolver) {
            super(resolver);
        }

        /**
         * Opened to the owning ModelAssetManager, which registers assets built from in-memory
         * content.
         */
        @Override
        public <T> void addAsset(String fileName, Class<T> type, T asset) {
            super.addAsset(fileName, type, asset);
        }

        /**
         * Adds one reference to fileName if it is loaded, then recurses into its dependencies, so
         * a shared asset is counted once for each parent that reaches it. A path that is not
         * loaded is not counted, but its dependencies are still visited. A dependency cycle would
         * recurse without end.
         */
        public void retainWithDependencies(String fileName) {
            if (contains(fileName)) {
                setReferenceCount(fileName, getReferenceCount(fileName) + 1);
            }
            Array<String> dependencies = getDependencies(fileName);
            if (dependencies != null) {
                for (String dependency : dependencies) {
                    retainWithDependencies(dependency);
                }
            }
        }
    }

    public abstract boolean isFlipped();

    /**
     * Public so that wrappers such as InternalModelAssetManager can reach and dispose the inner
     * manager directly.
     */
    public DependencyAssetManager assets;

    public ModelAssetManager(FileHandleResolver resolver) {
        assets = new DependencyAssetManager(resolver);

        // isFlipped runs inside the superclass constructor, before any subclass fields are set, so
        // overrides must return a value that needs no instance state.
        final boolean flip = isFlipped();

        // AssetManager picks a loader by type first and then by suffix, so .g3dj maps to four
        // different loaders here: Drawable2, StringArrayHolder, TextureBase and MeshData.
        assets.setLoader(Drawable2.class, ".g3dj",
                new StringLoader<>(resolver, Drawable2.class,
                        new ModelLoaderBase(new ModelLoader()),
                        new BinaryContext<>(""), isFlipped()));

        assets.setLoader(Drawable2.class, ".gltf",
                new GltfLoader(resolver, flip));

        assets.setLoader(Drawable2.class, ".glb",
                new ByteBufferLoader<>(resolver, Drawable2.class,
                        new ModelLoaderG3D(new ModelLoader()),
                        new BinaryParams<>(""), flip));

        assets.setLoader(Drawable2.class, ".obj",
                new StringLoader<>(resolver, Drawable2.class,
                        new RawStringModelLoader(new ModelLoader()),
                        new MtlContext(), flip));

        assets.setLoader(Drawable2.class, ".3dx",
                new ModelDependencyLoader(resolver, flip));

        assets.setLoader(Drawable2.class, ".bm3",
                new ModelDependencyLoader(resolver, flip));

        assets.setLoader(Drawable2.class, ".i3db",
                new ByteStreamLoader(resolver, flip));

        assets.setLoader(StringArrayHolder.class, ".g3dj",
                new MaterialLoader(resolver, flip));

        assets.setLoader(TextureBase.class, ".g3dj",
                new StringLoader<>(resolver, TextureBase.class,
                        new ParamLoaderBase(new MaterialSetLoader()),
                        new BinaryContext<>(""), flip));

        assets.setLoader(TextureBase.class, ".gltf",
                new StringLoader<>(resolver, TextureBase.class,
                        new JsonStringVersionedLoader(new MaterialSetLoader()),
                        new BinaryParams<>(""), flip));

        assets.setLoader(TextureBase.class, ".glb",
                new ByteBufferLoader<>(resolver, TextureBase.class,
                        new PreparsedJsonLoader(new MaterialSetLoader()),
                        new BinaryParams<>(""), flip));

        assets.setLoader(MeshData.class, ".g3dj",
                new MeshLoader(resolver, flip));
        assets.setLoader(MeshData.class, ".param",
                new MeshLoader(resolver, flip));

        // Registered with no suffix, so this loader serves Texture2 assets with any file name.
        assets.setLoader(Texture2.class,
                new DefaultModelLoader(resolver, flip));

        assets.setLoader(Texture2.ManagedTexture.class,
                new SceneLoader(resolver, flip));
        assets.setLoader(Light.class, ".env",
                new JsonModelLoader(resolver, new EnvParams(""), flip));

        // Keys are exact runtime classes: load looks them up with getClass(), so a subclass of a
        // key finds no builder unless it has its own entry.
        builders.put(CylinderShape.class, new ArrowBuilder());
        builders.put(BoxBuilder.BoxSpec.class, new BoxBuilder());
        builders.put(Primitive.class, new LineBuilder());
        builders.put(Transform.class, new EllipseBuilder());
        builders.put(Mesh2.class, new RectMeshBuilder());
        builders.put(gfx.model.MeshData.class, new RawMeshBuilder());
        builders.put(Environment2.class, new QuadBuilder());
        builders.put(Environment2.ExtendedEnvironment.class,
                new QuadModelBuilder());
        builders.put(SphereShape.class, new SphereBuilder());
        builders.put(ModelData.class, new ModelNodeBuilder());
    }

    @Override
    public void update() {
        assets.update();
    }

    @Override
    public <C extends Asset> C load(AssetDescriptor2 descriptor) {
        // A ContentDescriptor that carries content is decoded in memory. Any other
        // SourcedDescriptor is queued, and the inner manager reads it from its path.
        if (descriptor instanceof SourcedDescriptor) {
            if (descriptor instanceof ContentDescriptor cd
                    && cd.content != null) {
                // An asset already stored under this path and type is reused. Its reference count
                // and those of its dependencies go up instead of the content being decoded again.
                if (assets.contains(descriptor.path, descriptor.type)) {
                    assets.retainWithDependencies(descriptor.path);
                } else {
                    // The loader registered for this type and path is used only for its
                    // inputProcessor. If it is not a BaseDataLoader, nothing is registered here.
                    var loader = assets.getLoader(descriptor.type, cd.path);
                    if (loader instanceof BaseDataLoader base) {

                        var provider = new ManagedTextureProvider(this);

                        Asset create = (Asset) base.inputProcessor
                                .load(cd, provider);
                        // addAsset stores the decoded asset with a reference count of one, so
                        // unload later releases it like a file-loaded asset.
                        assets.addAsset(cd.path, cd.type, create);
                    }
                }
            } else {
                SourcedDescriptor sd = (SourcedDescriptor) descriptor;
                // Only the source goes into the loader parameters. The actual read happens during
                // finishLoading below.
                assets.load(sd.path, sd.type, new LoaderParams(sd.source));
            }
        } else if (descriptor instanceof MultiDescriptor multi) {
            // Multi-part models are reused by path in the same way. New ones are always stored as
            // Drawable2.
            if (assets.contains(descriptor.path, descriptor.type)) {
                assets.retainWithDependencies(descriptor.path);
            } else {
                ModelBuilder modelBuilder = new ModelBuilder();
                modelBuilder.begin();

                // Components are built in list order into the one model in progress, each by the
                // builder registered for its exact class.
                for (Component processor : multi.processors) {
                    builders.get(processor.getClass()).build(processor,
                            modelBuilder);
                }

                ModelResource model = new ModelResource(modelBuilder.end(),
                        new AssetDescriptor2(multi), false);

                assets.addAsset(multi.path, Drawable2.class, model);
            }
        }

        // Runs for every route and blocks until all queued assets are done, including ones queued
        // by earlier calls. A failure is rethrown with the requested path prepended.
        try {
            assets.finishLoading();
        } catch (GdxRuntimeException e) {
            throw new GdxRuntimeException(
                    "Cannot load " + descriptor.path + '\n'
                            + e.getLocalizedMessage(),
                    e);
        }

        // Unchecked cast: the caller's expected type C must match what is stored for
        // descriptor.type.
        return (C) assets.get(descriptor.path, descriptor.type);
    }

    @Override
    public void unload(AssetDescriptor2 descriptor) {
        try {
            // Only paths with a live count are unloaded. getReferenceCount throws
            // GdxRuntimeException for an unknown path, and the empty catch turns that into a
            // no-op.
            if (descriptor.path != null
                    && assets.getReferenceCount(descriptor.path) > 0) {
                assets.unload(descriptor.path);
            }
        } catch (GdxRuntimeException e) {
        }
    }

    @Override
    public void dispose() {
        assets.dispose();
    }

    public static class StringLoader<DataType extends Asset,
            P extends Factory<DataType>> extends BaseDataLoader.DescriptorLoader {
        public StringLoader(final FileHandleResolver resolver,
                Class type,
                final AbstractModelLoader processor, Factory context,
                boolean flip) {
            super(resolver, type, processor, context, flip);
        }

        /**
         * Gives the processor the whole file as a single String.
         */
        @Override
        public Object readInput(FileHandle handle, Factory parameters) {
            return handle.readString();
        }
    }

    public static class ByteBufferLoader<DataType extends Asset, P extends Factory<DataType>>
            extends
                BaseDataLoader.DescriptorLoader {
        public ByteBufferLoader(final FileHandleResolver resolver,
                Class type,
                final AbstractModelLoader processor, Factory context,
                boolean flip) {
            super(resolver, type, processor, context, flip);
        }

        @Override
        public Object readInput(FileHandle handle, Factory parameters) {
            // Reads the whole file into a heap buffer in little-endian order, the byte order
            // binary glTF uses.
            return ByteBuffer.wrap(handle.readBytes())
                    .order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /**
     * Filled once in the constructor. Values are raw ModelPartBuilders, so build is called without
     * a compile-time check that the builder matches the component.
     */
    public final HashMap<Class<? extends Component>,
            ModelPartBuilder> builders = new HashMap<>();

    /**
     * Implementations append parts to a ModelBuilder that load has already begun and ends only
     * after every component is built.
     */
    public interface ModelPartBuilder<Form extends Component> {
        public void build(Form form, ModelBuilder modelBuilder);
    }
}
