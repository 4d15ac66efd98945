/*
 * Runnable that resets an EditText to its owner RangeFocusListener's min, written as decimal text.
 * RangeFocusListener posts it when the field's text is not a number.
 */
package app.catalog.actions;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;
import java.util.Objects;

public final class MinValueTextUpdater implements Runnable
{
    public final RangeFocusListener owner;
    public final View               view;

    public MinValueTextUpdater(RangeFocusListener owner, View view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run()
    {
        RangeFocusListener owner = this.owner;
        View   view = this.view;
        // A null owner throws NullPointerException here, before the view is touched.
        Objects.requireNonNull(owner);
        ((EditText)view).setText(String.format(Locale.getDefault(), "%d", owner.min));
    }
}
