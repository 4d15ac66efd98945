package app.catalog.actions;

/**
 * Receives focus changes and the committed text from FocusChangeDispatcher.
 */
public interface FocusTextCallback
{
    /**
     * Called whenever the target view gains or loses focus.
     * @param focused {@code true} if the View has focus, {@code false} otherwise.
     */
    void onFocusChanged(boolean focused);

    /**
     * Called when the user changed focus away from the target view,
     * providing the current text.
     * @param text current text in the view
     */
    void onTextCommitted(CharSequence text);
}
