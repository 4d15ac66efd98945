/*
 * Describes an asset that can be drawn and that exposes its node state.
 */
package app.render.model2;

import app.assets.Asset;
import app.render.model.node.NodeBase;

/**
 * A basic drawable node
 */
public interface Drawable2 extends Asset {

    NodeBase getState();

    void draw(int offset, float[] color, int type, short[] amount);
}
