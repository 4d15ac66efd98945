/*
 * A descriptor that also holds the factory an asset is built from. The static helpers fix the
 * asset type for common cases. withPath delegates to copy, so a subclass that overrides copy also
 * controls how paths are rewritten.
 */
package app.assets.descriptors;

import app.assets.Asset;
import model.params.Factory;
import model.params.Handle;
import app.render.mesh.MeshData;
import graphics.texture.Texture2;

public class SourcedDescriptor extends AssetDescriptor2 {

    public final Factory<? extends Asset> source;

    public SourcedDescriptor(String key, Factory<? extends Asset> source, Class<? extends Asset> type, boolean async) {
        super(key, type, async);
        this.source = source;
    }

    /**
     * The Handle is passed as the source factory, which compiles only because Handle is assignable
     * to a Factory of assets. The type is fixed to Texture2.
     */
    public static SourcedDescriptor fromSource(String key, Handle source, boolean async) {
        return new SourcedDescriptor(key, source, Texture2.class, async);
    }

    public static SourcedDescriptor mesh(String key, boolean async) {
        // No factory is given here, so source is null for mesh and texture descriptors.
        return new SourcedDescriptor(key, null, MeshData.class, async);
    }

    public static SourcedDescriptor texture(String key, boolean async) {
        return new SourcedDescriptor(key, null, Texture2.class, async);
    }

    @Override
    public AssetDescriptor2 withPath(String path) {
        return copy(path);
    }

    /**
     * Keeps the source, type and async flag, and changes only the path.
     */
    public SourcedDescriptor copy(String path) {
        return new SourcedDescriptor(path, source, type, async);
    }
}
