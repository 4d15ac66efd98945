/*
 * Keeps the server's strings for the kinds of object a document can be attached to, as String
 * constants checked against a fixed set. fromValue returns its argument unchanged when it is a
 * known value and throws IllegalArgumentException otherwise. safeFromValue lowercases with the
 * English locale first, and null is rejected too because the empty string is not in the set. The
 * private constructor means there are no instances, only static members.
 */
package com.talrerel.osmose.core.model.enums.documents;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

public final class FileableType
{
    public static final String FILEABLE_TYPE_CATALOG = "catalog";
    public static final String FILEABLE_TYPE_CATEGORY = "category";
    public static final String FILEABLE_TYPE_ZONE = "zone";
    public static final String FILEABLE_TYPE_STRUCTURE = "structure";
    public static final String FILEABLE_TYPE_THEME = "theme";
    public static final String FILEABLE_TYPE_SERVER_CAPTURE = "capture";
    public static final String FILEABLE_TYPE_PREDEFINED_PROJECT = "predefinedproject";
    public static final String FILEABLE_TYPE_ACCESSORY = "accessory";
    public static final String FILEABLE_TYPE_FURNITURE = "furniture";
    public static final String FILEABLE_TYPE_VIDEO = "video";
    public static final String FILEABLE_TYPE_PHOTO_VERSION = "photoversion";
    public static final String FILEABLE_TYPE_VIDEO_VERSION = "videoversion";
    public static final String FILEABLE_TYPE_MARKERSET = "markerset";

    public static final String FILEABLE_TYPE_HOMEPAGE = "homepage";
    public static final String FILEABLE_TYPE_HOMEPAGE_SHORTCUTS = "shortcut";
    public static final String FILEABLE_TYPE_COLLECTION = "collection";
    public static final String FILEABLE_TYPE_TREND = "trend";
    public static final String FILEABLE_TYPE_SHADE = "shade";
    public static final String FILEABLE_TYPE_SHADE_CATEGORY = "shadecategory";

    /**
     * The two accessorization values carry a "::" prefix, and the full string must arrive, since
     * matching is on the whole string and not by prefix.
     */
    public static final String FILEABLE_TYPE_ACCESSORIZATION_LOCATION = "accessorization::location";
    public static final String FILEABLE_TYPE_ASSEMBLY_THEME = "accessorization::theme";
    public static final String FILEABLE_TYPE_POINT_OF_INFORMATION = "pointofinformation";
    public static final String FILEABLE_TYPE_PERSONALIZATION = "apppersonalization";

    /**
     * Holds all 23 constants; the listed order has no effect because the HashSet is used only for
     * membership checks.
     */
    private static final Set<String> VALUES = Sets.newHashSet(
            FILEABLE_TYPE_PERSONALIZATION,

            FILEABLE_TYPE_ACCESSORY,
            FILEABLE_TYPE_ACCESSORIZATION_LOCATION,
            FILEABLE_TYPE_ASSEMBLY_THEME,
            FILEABLE_TYPE_CATALOG,
            FILEABLE_TYPE_CATEGORY,
            FILEABLE_TYPE_COLLECTION,
            FILEABLE_TYPE_FURNITURE,
            FILEABLE_TYPE_HOMEPAGE,
            FILEABLE_TYPE_HOMEPAGE_SHORTCUTS,
            FILEABLE_TYPE_MARKERSET,
            FILEABLE_TYPE_PHOTO_VERSION,
            FILEABLE_TYPE_POINT_OF_INFORMATION,
            FILEABLE_TYPE_PREDEFINED_PROJECT,
            FILEABLE_TYPE_SERVER_CAPTURE,
            FILEABLE_TYPE_SHADE,
            FILEABLE_TYPE_SHADE_CATEGORY,
            FILEABLE_TYPE_STRUCTURE,
            FILEABLE_TYPE_THEME,
            FILEABLE_TYPE_TREND,
            FILEABLE_TYPE_VIDEO,
            FILEABLE_TYPE_VIDEO_VERSION,
            FILEABLE_TYPE_ZONE
    );

    private FileableType()
    {

    }

    /**
     * Returns the argument itself rather than a canonical copy, so a valid string keeps the
     * caller's reference.
     */
    public static String fromValue(String value)
    {
        if (!VALUES.contains(value))
        {
            throw new IllegalArgumentException("Unrecognized fileable type : " + value);
        }

        return value;
    }

    /**
     * Example: "Accessorization::Location" lowercases to the location constant and is returned in
     * lowercase form, so callers can compare it with the constants using equals.
     */
    public static String safeFromValue(String value)
    {
        if (value == null) {
            value = "";
        }

        return fromValue(value.toLowerCase(Locale.ENGLISH));
    }
}
