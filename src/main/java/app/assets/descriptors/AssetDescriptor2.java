/*
 * Identifies an asset by its path, its expected asset type and whether it loads asynchronously.
 * Equality uses only the path and the async flag. withPath makes a copy with a new path, and
 * subclasses override it to keep their extra fields.
 */
package app.assets.descriptors;

import app.assets.Asset;

public class AssetDescriptor2<T> {

    public final Class<? extends Asset> type;
    public final boolean async;

    public final String path;

    public AssetDescriptor2(String path, Class<? extends Asset> type, boolean isAsync) {

        this.path = path;
        this.type = type;
        this.async = isAsync;
    }

    public AssetDescriptor2 withPath(String path) {

        return new AssetDescriptor2(path, this.type, async);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof AssetDescriptor2))
            return false;
        AssetDescriptor2 other = (AssetDescriptor2) object;
        if (this.async != other.async)
            return false;
        // The type is not compared, so two descriptors with the same path and mode but different
        // types are equal.
        return this.path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Hashing by path alone stays consistent with equals, because equal descriptors always
        // share a path.
        return this.path.hashCode();
    }

    public AssetDescriptor2(AssetDescriptor2 orig) {
        this.path = orig.path;
        this.type = orig.type;
        this.async = orig.async;
    }
}
