/*
 * Holds the server's document file-type strings as constants rather than an enum, so values stay
 * plain Strings. fromValue checks membership in a fixed set and returns the same string.
 * safeFromValue lowercases first and turns null into an empty string, which is not in the set.
 */
package com.talrerel.osmose.core.model.enums.documents;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

public final class FileType
{
    public static final String ANCHOR = "anchor";
    public static final String BIN = "bin";
    public static final String CATALOG_BACKGROUND = "catalogbackground";
    public static final String MARKERSET_DAT = "datfile";
    public static final String MARKSET_XML = "xmlfile";
    public static final String MODEL = "model";
    public static final String PARAM = "param";
    public static final String PHOTO = "photo";
    public static final String PROJECT = "project";
    public static final String TEXTURE = "texture";
    public static final String TTF = "ttf";
    public static final String VIDEO = "videofile";

    /**
     * Lookup set used for validation; a new constant must be added here too, or fromValue will
     * reject it.
     */
    private static final Set<String> VALUES = Sets.newHashSet(
            ANCHOR,
            BIN,
            CATALOG_BACKGROUND,
            MARKERSET_DAT,
            MARKSET_XML,
            MODEL,
            PARAM,
            PHOTO,
            PROJECT,
            TEXTURE,
            TTF,
            VIDEO
    );

    private FileType()
    {

    }

    /**
     * The check is case-sensitive: "Photo" throws here but passes through safeFromValue as
     * "photo".
     */
    public static String fromValue(String value)
    {
        if (!VALUES.contains(value))
        {
            throw new IllegalArgumentException("Unrecognized file type : " + value);
        }

        return value;
    }

    public static String safeFromValue(String value)
    {
        if (value == null) {
            value = "";
        }

        return fromValue(value.toLowerCase(Locale.ENGLISH));
    }
}
