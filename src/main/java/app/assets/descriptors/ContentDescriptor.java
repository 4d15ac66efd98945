/*
 * A sourced descriptor that also carries a content payload of the caller's chosen type. Both
 * path-rewriting methods rebuild it with the same source, content, type and async flag, so a
 * resolved copy keeps its payload.
 */
package app.assets.descriptors;

import app.assets.Asset;
import model.params.Factory;
import app.render.model2.Drawable2;
import graphics.ext.TextureBase;

public class ContentDescriptor<FileContent> extends SourcedDescriptor {

    public final FileContent content;

    public <AssetType extends Asset> ContentDescriptor(String key, Factory<AssetType> folder, FileContent content, Class<AssetType> type, boolean async) {
        super(key, folder, type, async);
        this.content = content;
    }

    /**
     * Helper that starts with null content and uses TextureBase, the factory's asset type, as the
     * descriptor type.
     */
    public static <FileContent> ContentDescriptor<FileContent> models(String key, Factory<TextureBase> folder, boolean async) {
        return new ContentDescriptor<FileContent>(key, folder, null, TextureBase.class, async);
    }

    /**
     * Like models, but with Drawable2 as both the factory's asset type and the descriptor type.
     */
    public static <FileContent> ContentDescriptor<FileContent> textures(String key, Factory<Drawable2> folder, boolean async) {
        return new ContentDescriptor<FileContent>(key, folder, null, Drawable2.class, async);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public AssetDescriptor2 withPath(String path) {
        // Raw casts are needed because the inherited source and type fields are wildcard-typed and
        // cannot be passed to the typed constructor directly.
        return new ContentDescriptor<FileContent>(path, (Factory) source, content, (Class) type, async);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public SourcedDescriptor copy(String path) {
        return new ContentDescriptor<FileContent>(path, (Factory) source, content, (Class) type, async);
    }
}
