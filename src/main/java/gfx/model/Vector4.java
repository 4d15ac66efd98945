/*
 * Four public floats with a copying set; the no-argument constructor leaves all four at zero, the
 * Java default for float fields.
 */
package gfx.model;

public class Vector4 implements Component {

    public float x;
    public float y;
    public float z;
    public float w;

    public void set(Vector4 value) {
        x = value.x;
        y = value.y;
        z = value.z;
        w = value.w;
    }

    public Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Vector4() {
    }

}
