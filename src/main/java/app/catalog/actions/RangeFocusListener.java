/*
 * When an EditText loses focus, this listener clamps its integer text into the range min to max
 * and posts the result back to the field. With min 1 and max 10, "0" becomes 1, "42" becomes 10,
 * and empty or non-numeric text becomes 1; gaining focus does nothing.
 */
package app.catalog.actions;

import android.view.View;
import android.widget.EditText;

public class RangeFocusListener implements View.OnFocusChangeListener
{
    public final int min;
    public final int max;

    public RangeFocusListener(int min, int max, PlaceholderArgs args)
    {
        this.min = min;
        this.max = max;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            try
            {
                int value = Integer.valueOf(((EditText)v).getText().toString());
                if (value < min)
                {
                    value = min;
                } else if (value > max)
                {
                    value = max;
                }
                // The text is set through View.post, so it lands after this callback and after any
                // listener called after it in the same dispatch.
                v.post(new IntTextUpdater(v, value));
            } catch (NumberFormatException nfe)
            {
                // Text beyond the int range also throws NumberFormatException here, so it resets
                // to min, not max.
                v.post(new MinValueTextUpdater(this, v));
            }
        }
    }
}
