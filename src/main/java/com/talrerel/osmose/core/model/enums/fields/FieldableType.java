/*
 * Maps the single server value "furniture" to FURNITURE. fromValue needs an exact match;
 * safeFromValue lowercases first and maps null to "", so "Furniture" is accepted while any other
 * string, including null, throws IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.fields;

import java.util.Locale;

public enum FieldableType {

    FURNITURE("furniture");

    private final String serverValue;

    FieldableType(String serverValue) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Comparing against null yields false, so fromValue(null) throws IllegalArgumentException
     * rather than a NullPointerException.
     */
    public static FieldableType fromValue(String value) {
        for (FieldableType candidate: FieldableType.values()) {
            if (candidate.serverValue.equals(value)) return candidate;
        }
        throw new IllegalArgumentException("Unrecognized fieldable type : " + value);
    }

    public static FieldableType safeFromValue(String value) {
        value = (value == null) ? "" : value;
        value = value.toLowerCase(Locale.ENGLISH);
        return FieldableType.fromValue(value);
    }

    public String serverValue() {
        return serverValue;
    }

}
