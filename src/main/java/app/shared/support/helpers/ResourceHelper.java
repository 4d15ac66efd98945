/*
 * Offers one static calculation that scales a value twice and subtracts it from a base. The class
 * cannot be instantiated.
 */
package app.shared.support.helpers;

/**
 * Arithmetic helpers for the layout editor's camera bounds.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /**
     * @return from less value scaled by ratio and scale, e.g. 1000, 0.3, 1, 400 gives 100
     */
    public static double subtractScaled(double value, double ratio, double scale, double from) {
        // The multiplication is done before the subtraction, so a zero ratio or scale returns from
        // unchanged.
        return from - value * ratio * scale;
    }
}
