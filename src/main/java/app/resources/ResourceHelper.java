/*
 * Holds one static factory for StringBuilders that start with the given text. The private
 * constructor keeps the class from being instantiated.
 */
package app.resources;

/**
 * Text helpers of the AR plane handling.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /**
     * A builder that starts with the given text, for messages assembled from parts.
     */
    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }
}
