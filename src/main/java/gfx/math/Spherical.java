package gfx.math;

import gfx.math.vector3.Vector32;

public class Spherical {

    public double azimuth;
    public double polar;
    public float radius;

    public Spherical(float x, float y, float z) {
        setFromCartesian(x, y, z);
    }

    public Spherical(Vector32 v3f) {
        setFromCartesian(v3f.x, v3f.y, v3f.z);
    }

    public Spherical() {
    }

    public void setFromCartesian(float x, float y, float z) {
        // A zero vector gives radius 0; y / radius then becomes NaN and so does polar.
        radius = (float) Math.sqrt((x * x) + (y * y) + (z * z));

        // The clamp keeps rounding error from pushing the ratio past plus or minus 1, where acos
        // would return NaN.
        polar = (float) Math.acos(Math.max(Math.min(y / radius, 1.0), -1.0));

        // With z equal to 0 the sign is taken as positive, so the azimuth stays in 0 to pi instead
        // of becoming 0.
        final double sign = z != 0 ? Math.signum(z) : 1;

        // On the y axis sin(polar) is 0, so the ratio becomes infinite or NaN; the clamp turns an
        // infinite ratio into plus or minus 1, and a NaN ratio is taken as 1.
        final double ratio = x / (Math.sin(polar) * radius);
        azimuth = (float) (Math.acos(Math.max(Math.min(Double.isNaN(ratio) ? 1.0 : ratio, 1.0), -1.0))
                * sign);
    }

    /**
     * Adds each part on its own, with no wrapping of the angles.
     */
    public Spherical add(Spherical other) {
        azimuth += other.azimuth;
        polar += other.polar;
        radius += other.radius;
        return this;
    }

    public Vector32 toCartesian() {
        // Treats y as the polar axis. For example polar 0 and radius 2 gives (0, 2, 0).
        return new Vector32(
                (float) (Math.sin(polar) * Math.cos(azimuth)), (float) Math.cos(polar),
                (float) (Math.sin(polar) * Math.sin(azimuth))).scale(radius);
    }

}
