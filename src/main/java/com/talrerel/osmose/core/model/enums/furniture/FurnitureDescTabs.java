/*
 * Declares five description tab constants and a nested ServerTabs enum that maps the four server
 * tab strings. The outer constants have no server value of their own. ServerTabs parses
 * case-insensitively, and an unknown string makes both of its lookup methods throw
 * IllegalArgumentException.
 */
package com.talrerel.osmose.core.model.enums.furniture;

import java.util.Locale;

public enum FurnitureDescTabs {
    DIVIDER,
    DETAILS,
    DETAILS_MORE,
    FULL_DESC,
    ALBUM;

    public enum ServerTabs {

        ALBUM("album"),
        DETAILS("details"),
        MORE_DETAILS("more_details"),
        PRESENTATION("presentation");

        private final String serverValue;

        ServerTabs(String serverValue) {
            this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
        }

        /**
         * Unlike the sibling enums, this method turns null into "" and ignores case, so "ALBUM"
         * returns ALBUM, and null throws with an empty value in its message.
         */
        public static ServerTabs fromValue(String value) {
            value = (value == null) ? "" : value;
            for (ServerTabs candidate: ServerTabs.values()) {
                if (candidate.serverValue.equalsIgnoreCase(value)) return candidate;
            }
            throw new IllegalArgumentException(
                    "Unrecognized furniture description tab : " + value);
        }

        public static ServerTabs safeFromValue(String value) {
            value = (value == null) ? "" : value;
            value = value.toLowerCase(Locale.ENGLISH);
            return ServerTabs.fromValue(value);
        }

        public String serverValue() {
            return serverValue;
        }

    }
}
