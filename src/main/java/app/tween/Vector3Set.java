/*
 * Groups four camera-frame vectors, each created at zero; the fields are final, so users change
 * the vectors in place.
 */
package app.tween;

import gfx.math.vector3.Vector32;

public class Vector3Set {
    public final Vector32 forward;
    public final Vector32 position;
    public final Vector32 side;
    public final Vector32 up;

    public Vector3Set() {
        this.position = new Vector32(0.0f);
        this.forward = new Vector32(0.0f);
        this.up = new Vector32(0.0f);
        this.side = new Vector32(0.0f);
    }
}
