/*
 * Input filter that lets an edit through only when the resulting text parses as an int no greater
 * than max. Only the upper bound is checked here.
 */
package app.catalog.actions;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.Nullable;

public class MaxValueInputFilter implements InputFilter
{
    public final int max;

    public MaxValueInputFilter(int max, PlaceholderArgs args)
    {
        this.max = max;
    }

    @Nullable
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        try
        {
            // The text is rebuilt as it would read after the edit: dest up to dstart, then the new
            // slice, then dest from dend; with dest "12", typing "3" at the end gives "123", which
            // a max of 100 refuses.
            String value = source.subSequence(start, end).toString();
            String prefix = dest.toString().substring(0, dstart);
            String suffix = dest.toString().substring(dend, dest.toString().length());
            String prologue = prefix + value;
            String output = prologue + suffix;
            int parsedVal = Integer.parseInt(output);
            if (parsedVal <= max)
            {
                return null;
            }
        } catch (NumberFormatException nfe)
        {
            // not a number: the change is rejected below
        }
        // Returning an empty string drops only the inserted text, and the range from dstart to
        // dend is still replaced, so deletions, even down to an empty field, go through; a lone
        // "-" or a number beyond int range is refused.
        return "";
    }
}
