/*
 * Marks lights as assets while adding no members of their own.
 */
package app.render.light;

import app.assets.Asset;

public interface Light extends Asset {

}
