/*
 * Runnable that writes one fixed int into an EditText as decimal text in the default locale.
 * RangeFocusListener posts it so the clamped value lands after its focus callback returns.
 */
package app.catalog.actions;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public final class IntTextUpdater implements Runnable
{
    public final View view;
    public final int value;

    public IntTextUpdater(View view, int value)
    {
        this.view = view;
        this.value = value;
    }

    @Override
    public final void run()
    {
        View view = this.view;
        int  value = this.value;
        ((EditText)view).setText(String.format(Locale.getDefault(), "%d", value));
    }
}
