package app.render.light;

import app.graphics.math.Color2;
import gfx.math.vector3.Vector32;

/**
 * Common state for lights; enabled starts false, so a new light emits nothing until enabled.
 */
public abstract class LightSource {
    /** whether the light is enabled */
    public boolean enabled;
    /** the color of the emitted light, white by default */
    public final Color2 color = new Color2(1.0F, 1.0F, 1.0F, 1.0F);
    /** whether the light moves with the camera (its position is then relative to the camera) */
    public boolean followCamera;

    public static class Point2 extends LightSource {
        /**
         * Starts at the origin; the vector is final, so move the light by changing its components.
         */
        public final Vector32 position = new Vector32(0.0F);
    }

    public static class Directional extends LightSource {
        /**
         * Starts as a zero vector, which gives no direction until it is set.
         */
        public final Vector32 direction = new Vector32(0.0F);
    }
}
