/*
 * Validates the orientation strings "landscape" and "portrait" against a set and returns the same
 * String instead of an enum constant.
 */
package com.talrerel.osmose.core.model.enums.documents;

import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

public final class ItemOrientation
{
    public static final String LANDSCAPE = "landscape";
    public static final String PORTRAIT = "portrait";

    private static final Set<String> VALUES = Sets.newHashSet(
            LANDSCAPE,
            PORTRAIT
    );

    private ItemOrientation()
    {

    }

    public static String fromValue(String value)
    {
        if (!VALUES.contains(value)) {
            throw new IllegalArgumentException("Unrecognized item orientation : " + value);
        }

        return value;
    }

    /**
     * Upper- or mixed-case input such as "Portrait" is accepted after lowercasing; null or any
     * other word throws IllegalArgumentException.
     */
    public static String safeFromValue(String value)
    {
        if (value == null) {
            value = "";
        }

        return fromValue(value.toLowerCase(Locale.ENGLISH));
    }
}
