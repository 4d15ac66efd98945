/*
 * Holds seven public static final int arrays of fixed values and no methods, so its only role is
 * to give other code shared tables that it reads by index.
 */
package app.cache.ipc;

public final class StyleableIds {

    /**
     * Each array keeps its elements in the order written, so a position such as attrsMain[0]
     * always refers to the first value listed.
     */
    public static final int[] attrsMain = { 16843071, 16843072, 2130968710, 2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808 };

    public static final int[] attrsSecondary = { 2130968864, 2130968865, 2130969201, 2130969209 };

    public static final int[] attrsTertiary = { 2130968628 };

    public static final int[] attrsQuaternary = { 2130969283 };

    public static final int[] attrsQuinary = { 2130968878, 2130968879, 2130968883, 2130968886 };

    public static final int[] attrsSenary = { 2130968985, 2130969015, 2130969486 };

    public static final int[] attrsSeptenary = { 16842752, 16842970, 2130968975, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969250, 2130969253, 2130969394, 2130969488 };

}
