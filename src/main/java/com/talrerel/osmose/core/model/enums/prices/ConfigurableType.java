/*
 * Maps the only configurable type string, "shade", to SHADE. safeFromValue lowercases and replaces
 * null with "" before the exact match in fromValue, so "SHADE" is accepted and any other input
 * throws IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.prices;

import java.util.Locale;

public enum ConfigurableType {

    SHADE("shade");

    private final String serverValue;

    ConfigurableType(String serverValue) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * A null value compares unequal and reaches the throw, producing "Unrecognized configurable
     * type : null".
     */
    public static ConfigurableType fromValue(String value) {
        for (ConfigurableType candidate: ConfigurableType.values()) {
            if (candidate.serverValue.equals(value)) return candidate;
        }
        throw new IllegalArgumentException("Unrecognized configurable type : " + value);
    }

    public static ConfigurableType safeFromValue(String value) {
        value = (value == null) ? "" : value;
        value = value.toLowerCase(Locale.ENGLISH);
        return ConfigurableType.fromValue(value);
    }

    public String serverValue() {
        return serverValue;
    }

}
