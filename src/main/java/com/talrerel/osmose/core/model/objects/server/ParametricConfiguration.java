/*
 * Resolves the dimension limits of a parametric furniture from raw database values, falling back
 * value by value to the catalog's own configuration. Raw values arrive in ParametricTempData. The
 * constructor resolves each field once through or, so the fields stay final afterwards. The
 * door-count methods turn a width into a number of doors from the door size limits, and each
 * returns at least 1. mergeWith goes the other way, copying a built configuration back into raw
 * data.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Dimension ranges of a parametric furniture (or the defaults of its catalog): width, height and
 * depth limits with their defaults, and the door sizes that set how many doors fit a width. A
 * furniture's missing values come from its catalog.
 */
public class ParametricConfiguration implements Serializable {

    public final BigDecimal depthDefault;
    public final BigDecimal depthMax;
    public final BigDecimal depthMin;
    public final BigDecimal heightDefault;
    public final BigDecimal heightMax;
    public final BigDecimal heightMin;
    public final BigDecimal widthDefault;
    public final BigDecimal widthMax;
    public final BigDecimal widthMin;
    public final BigDecimal doorMaximumSize;
    public final BigDecimal doorMinimumSize;

    /**
     * Without a catalog there is no fallback, so every value missing from data stays null.
     */
    public ParametricConfiguration(ParametricTempData data) {
        this(data, null);
    }

    public ParametricConfiguration(ParametricTempData data, Catalog catalog) {
        // With no catalog, or a catalog whose configuration is null, each field takes the data's
        // value alone, null included.
        final ParametricConfiguration fallback = catalog != null ? catalog.parametricConfiguration() : null;
        depthDefault = or(data.depthDefault, fallback == null ? null : fallback.depthDefault);
        depthMax = or(data.depthMax, fallback == null ? null : fallback.depthMax);
        depthMin = or(data.depthMin, fallback == null ? null : fallback.depthMin);
        heightDefault = or(data.heightDefault, fallback == null ? null : fallback.heightDefault);
        heightMax = or(data.heightMax, fallback == null ? null : fallback.heightMax);
        heightMin = or(data.heightMin, fallback == null ? null : fallback.heightMin);
        // The raw field is named widtDefault; it feeds widthDefault here and is filled from it in
        // mergeWith.
        widthDefault = or(data.widtDefault, fallback == null ? null : fallback.widthDefault);
        widthMax = or(data.widthMax, fallback == null ? null : fallback.widthMax);
        widthMin = or(data.widthMin, fallback == null ? null : fallback.widthMin);
        doorMaximumSize = or(data.doorMaximumSize, fallback == null ? null : fallback.doorMaximumSize);
        doorMinimumSize = or(data.doorMinimumSize, fallback == null ? null : fallback.doorMinimumSize);
    }

    /**
     * Only null falls back; a data value of zero or below is kept as it is.
     */
    private static BigDecimal or(BigDecimal value, BigDecimal fallback) {
        return value != null ? value : fallback;
    }

    /**
     * These getters return the resolved fields unchanged, so each is null when neither the data
     * nor the catalog set it.
     */
    public BigDecimal getOptissimeWidthDefault() { return widthDefault; }
    public BigDecimal getOptissimeWidthMax() { return widthMax; }
    public BigDecimal getOptissimeWidthMin() { return widthMin; }
    public BigDecimal getOptissimeHeightDefault() { return heightDefault; }
    public BigDecimal getOptissimeHeightMax() { return heightMax; }
    public BigDecimal getOptissimeHeightMin() { return heightMin; }
    public BigDecimal getOptissimeDepthDefault() { return depthDefault; }
    public BigDecimal getOptissimeDepthMax() { return depthMax; }
    public BigDecimal getOptissimeDepthMin() { return depthMin; }
    public BigDecimal getOptissimeDoorSizeMin() { return doorMinimumSize; }
    public BigDecimal getOptissimeDoorSizeMax() { return doorMaximumSize; }

    /**
     * @return the fewest doors, each at most doorMaximumSize wide, that cover the width (at least 1)
     */
    public int minimumDoorCountFor(BigDecimal width) {
        // A missing, zero or negative maximum size gives one door and avoids dividing by zero;
        // otherwise width must not be null.
        if (doorMaximumSize == null || doorMaximumSize.signum() <= 0) {
            return 1;
        }
        // Rounds up so no door exceeds the maximum: width 1200 with maximum 500 gives 2.4, rounded
        // to 3 doors; width 0 gives 0, raised to 1.
        return Math.max(1, width.divide(doorMaximumSize, 0, RoundingMode.CEILING).intValue());
    }

    /**
     * @return the most doors, each at least doorMinimumSize wide, that fit the width (at least the
     * minimum count)
     */
    public int maximumDoorCountFor(BigDecimal width) {
        // Without a usable minimum size there is no upper bound to compute, so the fewest-door
        // count is returned.
        if (doorMinimumSize == null || doorMinimumSize.signum() <= 0) {
            return minimumDoorCountFor(width);
        }
        // Rounds down so no door is below the minimum. With maximum 500 and minimum 300, width
        // 1200 gives 4. With minimum 700 it gives 1, which is raised to the 3 from the maximum.
        return Math.max(minimumDoorCountFor(width), width.divide(doorMinimumSize, 0, RoundingMode.FLOOR).intValue());
    }

    /**
     * @return the number of doors of the given size that fit the width (at least 1)
     */
    public static int optissimeNumberOfDoorsFor(BigDecimal doorSize, BigDecimal width) {
        // Static, so it ignores the configuration's limits. A missing or non-positive size gives
        // one door.
        if (doorSize == null || doorSize.signum() <= 0) {
            return 1;
        }
        // Rounds to nearest, halves up: size 500 gives 2 for width 1200 (2.4) and 3 for width 1250
        // (2.5); width 200 gives 0, raised to 1.
        return Math.max(1, width.divide(doorSize, 0, RoundingMode.HALF_UP).intValue());
    }

    /**
     * Raw values read from the database before the configuration is built.
     */
    public static class ParametricTempData implements Serializable {
        /**
         * Each field stays null until read. A null is replaced by the catalog's value when the
         * configuration is built.
         */
        public BigDecimal depthDefault;
        public BigDecimal depthMax;
        public BigDecimal depthMin;
        public BigDecimal heightDefault;
        public BigDecimal heightMax;
        public BigDecimal heightMin;
        public BigDecimal widtDefault;
        public BigDecimal widthMax;
        public BigDecimal widthMin;
        public BigDecimal doorMaximumSize;
        public BigDecimal doorMinimumSize;

        /**
         * Copies the configuration's values into this data.
         */
        public void mergeWith(ParametricConfiguration configuration) {
            // A null configuration leaves this data as it was. Otherwise every field is
            // overwritten, nulls included, so a value already here is lost where the configuration
            // has none.
            if (configuration == null) {
                return;
            }
            depthDefault = configuration.depthDefault;
            depthMax = configuration.depthMax;
            depthMin = configuration.depthMin;
            heightDefault = configuration.heightDefault;
            heightMax = configuration.heightMax;
            heightMin = configuration.heightMin;
            widtDefault = configuration.widthDefault;
            widthMax = configuration.widthMax;
            widthMin = configuration.widthMin;
            doorMaximumSize = configuration.doorMaximumSize;
            doorMinimumSize = configuration.doorMinimumSize;
        }
    }
}
