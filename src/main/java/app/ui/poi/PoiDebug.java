/*
 * A static mutable flag, false by default, that callers read and write directly.
 */
package app.ui.poi;

/** Debug switch of the points of interest; off unless a debug build turns it on. */
public final class PoiDebug {
    public static boolean enabled;

    private PoiDebug() {
    }
}
