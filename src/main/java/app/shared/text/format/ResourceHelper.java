/*
 * Provides one static three-part string join. The private constructor blocks instances.
 */
package app.shared.text.format;

/**
 * Text joining helpers.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /**
     * @return first, separator and second joined, e.g. "fr", "-", "fr" gives "fr-fr"
     */
    public static String join(String first, String separator, String second) {
        // This is string concatenation, so a null part appears as the text null.
        return first + separator + second;
    }
}
