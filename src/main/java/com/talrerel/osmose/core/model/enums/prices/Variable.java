/*
 * Maps price variable strings to two constants. safeFromValue lowercases and maps null to ""
 * before the exact match in fromValue, so "IGNORE_PRICE" returns IGNORE_PRICE, while unknown,
 * empty or null input throws IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.prices;

import java.util.Locale;

public enum Variable {
    IGNORE_PRICE("ignore_price"),
    PERCENT_FURNITURE_PRICE("percent_furniture_price");

    private final String serverValue;

    Variable(String serverValue) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Matching is case-sensitive, so direct callers must pass lowercase values such as
     * "percent_furniture_price".
     */
    public static Variable fromValue(String value) {
        for (Variable candidate: Variable.values()) {
            if (candidate.serverValue.equals(value)) return candidate;
        }
        throw new IllegalArgumentException("Unrecognized variable : " + value);
    }

    public static Variable safeFromValue(String value) {
        value = (value == null) ? "" : value;
        value = value.toLowerCase(Locale.ENGLISH);
        return Variable.fromValue(value);
    }

    public String serverValue() {
        return serverValue;
    }

}
