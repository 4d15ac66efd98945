/*
 * Loader contract keyed by descriptors: load returns an asset cast to whatever type the caller
 * expects, unload releases one, and update and dispose are lifecycle hooks for implementations.
 */
package app.assets;

import app.assets.descriptors.AssetDescriptor2;

public interface AssetLoader2 {
    void update();
    void dispose();
    <C extends Asset> C load(AssetDescriptor2 assetDescriptor);
    void unload(AssetDescriptor2 assetDescriptor);

    interface AsyncLoader extends AssetLoader2 {

    }

    interface SyncLoader extends AssetLoader2 {

    }

    final class Defaults {
        public static String EMPTY_PATH = "";
    }
}
