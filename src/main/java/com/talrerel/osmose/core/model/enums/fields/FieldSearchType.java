/*
 * Maps field search type strings to constants, each with an enabled flag that is false only for
 * DISABLED. safeFromValue lowercases the input and turns null into "" before calling fromValue, so
 * unknown values, null and "" still throw IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.fields;

import java.util.Locale;

public enum FieldSearchType {

    DISABLED("disabled", false),
    CONTAINS("contains", true),
    /**
     * The server value is stored as "min_max", so "minmax" is not recognised.
     */
    MINMAX("min_max", true);

    private final String serverValue;
    private final boolean isEnabled;

    FieldSearchType(String serverValue, boolean isEnabled) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
        this.isEnabled = isEnabled;
    }

    /**
     * Exact, case-sensitive match against the lowercased server values.
     */
    public static FieldSearchType fromValue(String value) {
        for (FieldSearchType candidate: FieldSearchType.values()) {
            if (candidate.serverValue.equals(value)) return candidate;
        }
        throw new IllegalArgumentException("Unrecognized field search type : " + value);
    }

    public static FieldSearchType safeFromValue(String value) {
        value = (value == null) ? "" : value;
        value = value.toLowerCase(Locale.ENGLISH);
        return FieldSearchType.fromValue(value);
    }

    public final boolean isEnabled() {
        return isEnabled;
    }

    public String serverValue() {
        return serverValue;
    }

}
