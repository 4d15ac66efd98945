/*
 * Maps price application strings to three constants. safeFromValue turns null into "" and
 * lowercases before the exact, case-sensitive lookup in fromValue, so "Accessories" returns
 * ACCESSORIES, while unknown, empty or null input throws IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.prices;

import java.util.Locale;

public enum Application {

    ACCESSORIES("accessories"),
    ALL_BUT_ONE_BY_TARGET("all_but_one_by_target"),
    ONCE_BY_CONFIGURATION("once_by_configuration");

    private final String serverValue;

    Application(String serverValue) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Scans values() in order; the first constant whose server value equals the input is returned.
     */
    public static Application fromValue(String value) {
        for (Application candidate: Application.values()) {
            if (candidate.serverValue.equals(value)) return candidate;
        }
        throw new IllegalArgumentException("Unrecognized application : " + value);
    }

    public static Application safeFromValue(String value) {
        value = (value == null) ? "" : value;
        value = value.toLowerCase(Locale.ENGLISH);
        return Application.fromValue(value);
    }

    public String serverValue() {
        return serverValue;
    }

}
