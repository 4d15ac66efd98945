/*
 * One static field that starts false. Callers set it to freeze the points of interest.
 */
package app.ui.poi;

/**
 * Whether the points of interest may be moved; while disabled is set they stay in place.
 */
public final class PoiMobility {
    public static boolean disabled;

    private PoiMobility() {
    }
}
