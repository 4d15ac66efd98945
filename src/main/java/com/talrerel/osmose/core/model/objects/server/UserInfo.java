/*
 * Immutable record of five user fields, where every String may be null. equals, hashCode and
 * compareTo all read the same five fields in the same order.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.common.CommonUtils;

/**
 * <p/>
 * This represents a user info.
 * <p/>
 * This implements {@link Comparable}, comparing field by field.
 */
public class UserInfo implements Comparable<UserInfo> {
    /**
     * Main user identifier.
     */
    public final String userId;
    /**
     * Secondary user identifier.
     */
    public final String secondaryUserId;
    /**
     * Autolog value.
     */
    public final String autolog;
    /**
     * Language code.
     */
    public final String languageCode;
    /**
     * Is this user in Preview mode
     */
    public final boolean isPreviewModeEnabled;

    /**
     * Stores the values without checking them, so null identifiers are accepted.
     */
    public UserInfo(String userId, String secondaryUserId, String autolog, String languageCode, boolean isPreviewModeEnabled) {
        this.userId = userId;
        this.secondaryUserId = secondaryUserId;
        this.autolog = autolog;
        this.languageCode = languageCode;
        this.isPreviewModeEnabled = isPreviewModeEnabled;
    }

    @Override public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        UserInfo info = (UserInfo) o;
        if (!CommonUtils.equalsNullSafe(userId, info.userId)) {
            return false;
        }
        if (!CommonUtils.equalsNullSafe(secondaryUserId, info.secondaryUserId)) {
            return false;
        }
        if (!CommonUtils.equalsNullSafe(autolog, info.autolog)) {
            return false;
        }
        if (!CommonUtils.equalsNullSafe(languageCode, info.languageCode)) {
            return false;
        }
        // The boolean flag is compared through the same null-safe helper, so it is autoboxed.
        return CommonUtils.equalsNullSafe(isPreviewModeEnabled, info.isPreviewModeEnabled);
    }

    /**
     * Combines the same five fields as equals, in the same order, so equal objects hash alike.
     */
    @Override public int hashCode() {
        int ret = CommonUtils.combineHash(0, userId);
        ret = CommonUtils.combineHash(ret, secondaryUserId);
        ret = CommonUtils.combineHash(ret, autolog);
        ret = CommonUtils.combineHash(ret, languageCode);
        return CommonUtils.combineHash(ret, isPreviewModeEnabled);
    }

    /**
     * Lexicographic ordering: the first field pair that differs decides the result. For example,
     * if the two userIds are equal and the secondary ids are "a" and "b", the result comes from
     * comparing "a" with "b" and the later fields are never read.
     */
    @Override public int compareTo(UserInfo o) {
        int ret = CommonUtils.compareStrings(userId, o.userId);
        if (ret == 0) {
            ret = CommonUtils.compareStrings(secondaryUserId, o.secondaryUserId);
        }
        if (ret == 0) {
            ret = CommonUtils.compareStrings(autolog, o.autolog);
        }
        if (ret == 0) {
            ret = CommonUtils.compareStrings(languageCode, o.languageCode);
        }
        if (ret == 0) {
            ret = CommonUtils.compareNullSafe(isPreviewModeEnabled, o.isPreviewModeEnabled);
        }
        return ret;
    }
}
