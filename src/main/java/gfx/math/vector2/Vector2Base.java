/*
 * Two-component vector base; setAll casts this to Vector22 to write both fields, so the instance
 * must be a Vector22.
 */
package gfx.math.vector2;

import gfx.math.VectorBase;

public abstract class Vector2Base<C extends Vector2Base<C>> extends VectorBase<C> {

    public C setAll(float f) {
        final C vec = (C) this;
        final Vector22 vec2f = (Vector22) vec;
        vec2f.y = f;
        vec2f.x = f;
        return vec;
    }
}
