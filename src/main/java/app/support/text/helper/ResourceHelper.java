/*
 * Joins two strings through a StringBuilder sized to their combined length.
 */
package app.support.text.helper;

/**
 * Text helpers for messages.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static String concat(String first, String second) {
        // A null first throws at length(); a null second is appended as the text null.
        return new StringBuilder(first.length() + String.valueOf(second).length()).append(first).append(second).toString();
    }
}
