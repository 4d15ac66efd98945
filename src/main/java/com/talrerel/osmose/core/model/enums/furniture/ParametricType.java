/*
 * Maps the two parametric type strings to constants. fromValue needs an exact match; safeFromValue
 * lowercases and replaces null with "" first, so "OPTIMUM_CLASSIC" returns OPTIMUM_CLASSIC, while
 * null or unknown input throws IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.furniture;

import java.util.Locale;

public enum ParametricType {
    OPTIMUM_CLASSIC("optimum_classic"),
    OPTIMUM_OPTISSIME("optimum_optissime");

    private final String serverValue;

    ParametricType(String serverValue) {
        // Lowercasing here and in safeFromValue under the same fixed locale keeps both sides of
        // the comparison consistent.
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    public static ParametricType fromValue(String value) {
        for (ParametricType candidate : ParametricType.values()) {
            if (candidate.serverValue.equals(value)) return candidate;
        }
        throw new IllegalArgumentException("Unrecognized parametric type : " + value);
    }

    public static ParametricType safeFromValue(String value) {
        value = (value == null) ? "" : value;
        value = value.toLowerCase(Locale.ENGLISH);
        return ParametricType.fromValue(value);
    }

    public String serverValue() {
        return serverValue;
    }

}
