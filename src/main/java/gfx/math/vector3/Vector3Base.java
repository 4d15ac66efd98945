/*
 * Three-component vector base; setAll casts this to Vector32 and assigns one value to x, y and z,
 * and subclasses supply set.
 */
package gfx.math.vector3;

import gfx.math.VectorBase;

public abstract class Vector3Base<C extends Vector3Base<C>> extends VectorBase<C> {

    public C setAll(float value) {
        final C vec = (C) this;
        final Vector32 vec3f = (Vector32) vec;

        vec3f.z = vec3f.y = vec3f.x = value;
        return vec;
    }

    public abstract C set(float x, float y, float z);
}
