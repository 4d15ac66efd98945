/*
 * Focus listener that chains a required RangeFocusListener with an optional FocusTextCallback. On
 * each change the range listener runs first. On focus loss, ViewUtils.hideKeyboard runs and the
 * field's text goes to the callback. Finally the callback hears the new focus state.
 */
package app.catalog.actions;

import android.view.View;
import android.widget.EditText;

public final class FocusChangeDispatcher implements View.OnFocusChangeListener
{
    public final RangeFocusListener focusListener;
    public final FocusTextCallback  callback;

    public FocusChangeDispatcher(RangeFocusListener view, FocusTextCallback callback)
    {
        this.focusListener = view;
        this.callback = callback;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus)
    {
        RangeFocusListener focusListener = this.focusListener;
        FocusTextCallback  callback = this.callback;
        focusListener.onFocusChange(view, hasFocus);
        if (!hasFocus)
        {
            ViewUtils.hideKeyboard(view);
            if (callback != null)
            {
                // The range listener only posts its corrected text, so the text committed here is
                // still what was typed; with max 100, "150" is committed before the field shows
                // "100".
                callback.onTextCommitted(((EditText)view).getText());
            }
        }
        if (callback != null)
        {
            callback.onFocusChanged(hasFocus);
        }
    }
}
