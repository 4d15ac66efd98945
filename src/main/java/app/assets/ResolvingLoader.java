/*
 * Wraps another loader and rewrites each descriptor's path through resolvePath before handing load
 * and unload to it. The descriptor is copied with withPath, so its subclass fields are kept. Calls
 * to update pass straight through, and dispose is left to concrete subclasses.
 */
package app.assets;

import app.assets.descriptors.AssetDescriptor2;

public abstract class ResolvingLoader<AssetManager extends AssetLoader2> implements AssetLoader2 {
    public final AssetManager loader;

    public ResolvingLoader(AssetManager assetLoader) {

        loader = assetLoader;
    }

    @Override
    public void update() {
        loader.update();
    }

    @Override
    public <C extends Asset> C load(AssetDescriptor2 assetDescriptor) {
        return loader.load(
                assetDescriptor.withPath(
                        resolvePath(assetDescriptor.path)
                )
        );
    }

    @Override
    public void unload(AssetDescriptor2 assetDescriptor) {
        loader.unload(
                assetDescriptor.withPath(
                        resolvePath(assetDescriptor.path)
                )
        );
    }

    /**
     * Maps a caller-facing path to the path the wrapped loader expects. Load and unload use the
     * same mapping, so an unload reaches the same descriptor that was loaded.
     */
    public abstract String resolvePath(String path);
}
