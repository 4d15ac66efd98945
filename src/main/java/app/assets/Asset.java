/*
 * A loaded resource that reports its descriptor and can release itself.
 */
package app.assets;

import app.assets.descriptors.AssetDescriptor2;

public interface Asset {
    AssetDescriptor2 getDescriptor();
    void dispose();
}
