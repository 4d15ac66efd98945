/*
 * Marker type grouping graphics assets under the general asset contract.
 */
package graphics.ext;

import app.assets.Asset;

public interface GraphicsAsset extends Asset {
}
