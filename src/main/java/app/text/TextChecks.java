/*
 * A blank check that accepts null: null, empty and whitespace-only text all count as having no
 * text.
 */
package app.text;

/**
 * Text tests.
 */
public final class TextChecks {
    private TextChecks() {
    }

    /**
     * @return whether the text holds at least one non-blank character
     */
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
