/*
 * Holds two display flags of an instance, opaque and rotated, with value equality, hashing and
 * ordering over both flags. Two states with the same flags are therefore interchangeable as map
 * keys or set members.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import app.common.CommonUtils;

import java.io.Serializable;

public class InstanceState implements Serializable, Comparable<InstanceState> {

    private boolean isOpaque;
    private boolean isRotated;

    @Override
    public boolean equals(final Object other) {
        // Requires the exact class, so a subclass instance never equals an InstanceState.
        if (other == null || other.getClass() != InstanceState.class) {
            return false;
        }
        final InstanceState otherState = (InstanceState) other;
        return CommonUtils.equalsNullSafe(isOpaque, otherState.isOpaque) &&
            CommonUtils.equalsNullSafe(isRotated, otherState.isRotated);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Both flags feed the hash, matching the two fields compared in equals.
        hash = CommonUtils.combineHash(hash, isOpaque);
        hash = CommonUtils.combineHash(hash, isRotated);
        return hash;
    }

    public boolean isOpaque() {
        return isOpaque;
    }

    public boolean isRotated() {
        return isRotated;
    }

    public void setOpaque(final boolean opaque) {
        this.isOpaque = opaque;
    }

    public void setRotated(final boolean rotated) {
        this.isRotated = rotated;
    }

    @Override
    public int compareTo(final InstanceState other) {
        // Orders by the opaque flag first; the rotated flag only breaks ties.
        int result = CommonUtils.compareNullSafe(isOpaque, other.isOpaque);
        if (result == 0) {
            result = CommonUtils.compareNullSafe(Boolean.valueOf(isRotated), Boolean.valueOf(other.isRotated));
        }
        return result;
    }

    @SuppressWarnings("WeakerAccess")
    public static final float ROTATED_OFFSET_VALUE = 90.0f;

}
