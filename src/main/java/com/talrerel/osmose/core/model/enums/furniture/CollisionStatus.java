/*
 * Maps collision status strings to three constants. safeFromValue lowercases the input and maps
 * null to "" before the exact match in fromValue; unmatched input throws IllegalArgumentException
 * rather than falling back to a default.
 */
package com.talrerel.osmose.core.model.enums.furniture;

import java.util.Locale;

public enum CollisionStatus {

    NO_COLLISION("no_collision"),
    /**
     * Server values carry a "_collision" suffix that the constant names lack: BOX is
     * "box_collision", so "box" throws.
     */
    BOX("box_collision"),
    CONVEX("convex_collision");

    private final String serverValue;

    CollisionStatus(String serverValue) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    public static CollisionStatus fromValue(String value) {
        for (CollisionStatus candidate: CollisionStatus.values()) {
            if (candidate.serverValue.equals(value)) return candidate;
        }
        throw new IllegalArgumentException("Unrecognized collision status : " + value);
    }

    public static CollisionStatus safeFromValue(String value) {
        value = (value == null) ? "" : value;
        value = value.toLowerCase(Locale.ENGLISH);
        return CollisionStatus.fromValue(value);
    }

    public String serverValue() {
        return serverValue;
    }

}
