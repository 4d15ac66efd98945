/*
 * Editor-action listener that clears focus from the text view when the Done action fires and
 * reports the action as handled only then. It holds no state, so the single static instance can be
 * shared by any number of fields.
 */
package app.catalog.actions;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class ClearFocusOnDoneListener implements TextView.OnEditorActionListener
{
    public static final ClearFocusOnDoneListener instance = new ClearFocusOnDoneListener();

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            view.clearFocus();
            handled = true;
        }
        return handled;
    }
}
