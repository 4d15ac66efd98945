/*
 * Maps "numeric" and "text" to constants. fromValue needs an exact match; safeFromValue first
 * lowercases and replaces null with "", so "TEXT" gives TEXT, but null, "" or unknown strings
 * throw IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.fields;

import java.util.Locale;

public enum FieldType {

    NUMERIC("numeric"),
    TEXT("text");

    private final String serverValue;

    FieldType(String serverValue) {
        // A fixed locale keeps the lowercasing independent of the default locale.
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    public static FieldType fromValue(String value) {
        for (FieldType candidate: FieldType.values()) {
            if (candidate.serverValue.equals(value)) return candidate;
        }
        throw new IllegalArgumentException("Unrecognized field type : " + value);
    }

    public static FieldType safeFromValue(String value) {
        value = (value == null) ? "" : value;
        value = value.toLowerCase(Locale.ENGLISH);
        return FieldType.fromValue(value);
    }

    public String serverValue() {
        return serverValue;
    }

}
