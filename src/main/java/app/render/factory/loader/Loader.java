/*
 * Declares how a drawable is loaded from node parts under a model transform matrix.
 */
package app.render.factory.loader;

import gfx.matrix.Matrix42;
import app.render.model2.Drawable2;
import app.render.model.node.NodeBase;

public interface Loader {
    Drawable2 load(Iterable<NodeBase> parts, Matrix42 modelTransform);
}
