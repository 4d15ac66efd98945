/*
 * A global switch held in one static field. It starts false, and any caller may flip it.
 */
package app.ui.poi;

/**
 * Scene-wide display flag of the points of interest.
 */
public final class PoiDisplayFlags {
    public static boolean enabled;

    private PoiDisplayFlags() {
    }
}
