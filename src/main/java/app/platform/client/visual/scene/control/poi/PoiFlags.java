/*
 * Holds one process-wide static flag, false by default; the private constructor blocks
 * instantiation.
 */
package app.platform.client.visual.scene.control.poi;

/** Display flags of the points of interest: configMode shows the configuration points' edit state. */
public final class PoiFlags {
    public static boolean configMode;

    private PoiFlags() {
    }
}
