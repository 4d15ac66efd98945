/*
 * Maps 3D mode strings used as server values to constants, each carrying five fixed capability
 * flags that final accessors expose. Parsing goes through fromValue, an exact match on the
 * lowercased server value, or through safeFromValue, which first normalises case and null and
 * falls back to VIEWER instead of throwing.
 */
package com.talrerel.osmose.core.model.enums.enums_3d;

import java.util.Locale;

public enum Mode3d {

    /**
     * Flag order is needsSpecificEnvironment, usesCamera, displayCapture, displayWhitepageDraft,
     * displayRoomConfiguration; SERVER_DEFAULT and USE_COMPANY_VALUE set none of them.
     */
    SERVER_DEFAULT("server_default", false, false, false, false, false),
    USE_COMPANY_VALUE("use_company_value", false, false, false, false, false),
    AR("ar", false, true, false, false, false),
    ERASER("eraser", true, false, false, false, false),
    FREEZE("freeze", true, false, true, false, false),
    FREEZE_PRECOMPUTED("freeze_precomputed", true, false, true, false, false),
    /**
     * The server value "freeze_whitepage" differs from the constant name, so name() cannot stand
     * in for serverValue() here.
     */
    FREEZE_WHITE_PAGE("freeze_whitepage", true, false, true, false, false),
    LINE_EDITOR("line_editor", true, false, false, false, false),
    MASK_EDITOR("mask_editor", true, false, false, false, false),
    VERTICALITY("verticality", true, false, true, false, false),
    VIEWER("viewer", false, false, false, false, true),
    WHITEPAGE_CAMERA("whitepage_camera", false, false, false, true, false),
    WHITEPAGE_EDITOR("whitepage_editor", true, false, false, true, false);

    private final String serverValue;
    private final boolean needsSpecificEnvironment;
    private final boolean usesCamera;
    private final boolean displayCapture;
    private final boolean displayWhitepageDraft;
    private final boolean displayRoomConfiguration;

    Mode3d(String serverValue, boolean needsSpecificEnvironment, boolean usesCamera, boolean displayCapture, boolean displayWhitepageDraft,
           boolean displayRoomConfiguration) {
        // Lowercasing with a fixed locale keeps stored values comparable with the lowercased input
        // of safeFromValue, whatever the default locale is.
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
        this.needsSpecificEnvironment = needsSpecificEnvironment;
        this.usesCamera = usesCamera;
        this.displayCapture = displayCapture;
        this.displayWhitepageDraft = displayWhitepageDraft;
        this.displayRoomConfiguration = displayRoomConfiguration;
    }

    public String serverValue() {
        return serverValue;
    }

    /**
     * Matching is case-sensitive, so "ar" returns AR while "AR" throws; a null value matches
     * nothing and also throws.
     */
    public static Mode3d fromValue(String value) {
        for (Mode3d candidate: Mode3d.values()) {
            if (candidate.serverValue.equals(value)) return candidate;
        }
        throw new IllegalArgumentException("Unrecognized 3D mode : " + value);
    }

    /**
     * Never throws: "FREEZE" is lowercased to "freeze" and returns FREEZE, while null (turned into
     * ""), "" or any unknown string returns VIEWER.
     */
    public static Mode3d safeFromValue(String value) {
        if (value == null) value = "";
        value = value.toLowerCase(Locale.ENGLISH);
        try {
            return Mode3d.fromValue(value);
        } catch (IllegalArgumentException e) {
            return VIEWER;
        }
    }

    public final boolean needsSpecificEnvironment() {
        return needsSpecificEnvironment;
    }

    public final boolean useCamera() {
        return usesCamera;
    }

    public final boolean displayCapture() {
        return displayCapture;
    }

    public final boolean displayWhitepageDrafts() {
        return displayWhitepageDraft;
    }

    public final boolean displayRoomConfiguration() {
        return displayRoomConfiguration;
    }
}
