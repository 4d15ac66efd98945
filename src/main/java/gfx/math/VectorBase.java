/*
 * Base for vectors that builds distance and length-setting on each subclass's squared length,
 * squared distance and scaling.
 */
package gfx.math;

public abstract class VectorBase<T extends VectorBase> {
    
    public abstract T scl(float scalar);

    public abstract float len2();

    public abstract float dst2(T other);

    public float dst(T other) {
        return (float) Math.sqrt(dst2(other));
    }

    public T setLength(float len) {
        // Scales by sqrt(len² / len2()); for example len2() = 4 and len = 6 scales by sqrt(36 / 4)
        // = 3.
        return scl((float) Math.sqrt((len * len) / len2()));
    }

}
