/*
 * Static helpers for building strings. builder starts a StringBuilder, and append or appendTo add
 * a value or text plus a suffix to it, then return its whole content so far.
 */
package util.text;

/**
 * Text building helpers for the command descriptions and messages.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /**
     * Starts a builder with the given text.
     */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends the value then the suffix to the builder and returns the text built.
     */
    public static String append(StringBuilder builder, long value, String suffix) {
        // The builder keeps what was appended, so a later call on it returns the earlier parts
        // too: builder("Size ") then append(b, 3, " m") gives "Size 3 m".
        return builder.append(value).append(suffix).toString();
    }

    /**
     * Appends the text then the suffix to the builder and returns the text built.
     */
    public static String appendTo(StringBuilder builder, String text, String suffix) {
        return builder.append(text).append(suffix).toString();
    }
}
