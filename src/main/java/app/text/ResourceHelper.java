/*
 * Appends any number of parts to a caller's builder and returns that same builder, so calls can be
 * chained.
 */
package app.text;

/**
 * Text building helpers.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /**
     * Appends each part to the builder, in order.
     */
    public static StringBuilder appendParts(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
