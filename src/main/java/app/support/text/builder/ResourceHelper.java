/*
 * Static helpers that create a StringBuilder from a start text and turn one back into a String.
 * messageBuilder and newBuilder behave the same.
 */
package app.support.text.builder;

/**
 * Builders for messages and names.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    public static StringBuilder messageBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String build(StringBuilder builder) {
        return builder.toString();
    }
}
