/*
 * Attaches, when run, the change listener of one settings item to the matching widget of a
 * settings view holder. The kind picks the pairing: the decimal edit text with a DecimalItem, the
 * slider SeekBar with a SliderItem, the Spinner with a SpinnerItem, and the switch with a
 * SwitchItem. Holder and item are cast only on run, so the item must be of the type its kind
 * expects. As a Runnable, the binding can be posted and run later than it was built.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import app.cart.adapter.SettingsAdapter;
import app.settings.items.DecimalItem;
import app.settings.items.SliderItem;
import app.settings.items.SpinnerItem;
import app.settings.items.SwitchItem;

import com.talrerel.osmose.android.util.views.DecimalEditText;

public final class ListenerBinder implements Runnable {
    // selects which settings widget gets its listener attached
    public final int kind;
    public final Object holder;
    public final Object item;

    public ListenerBinder(int kind, Object holder, Object item) {
        this.kind = kind;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void run() {
        // Any kind outside 0–3 throws.
        switch (this.kind) {
            case 0:
                DecimalEditText decimalEditText = ((SettingsAdapter.SettingsViewHolder) this.holder).getDecimalEditText();
                decimalEditText.setListener(((DecimalItem) this.item).getChangeListener());
                return;
            case 1:
                // The Android setters used for the slider, spinner and switch keep a single
                // listener, so binding replaces whatever was set before, such as a listener from
                // an earlier item bound to a reused holder.
                SeekBar seekBar = ((SettingsAdapter.SettingsViewHolder) this.holder).getSlider();
                seekBar.setOnSeekBarChangeListener(((SliderItem) this.item).getSeekBarListener());
                return;
            case 2:
                Spinner spinner = ((SettingsAdapter.SettingsViewHolder) this.holder).getSpinner();
                spinner.setOnItemSelectedListener(((SpinnerItem) this.item).getItemSelectedListener());
                return;
            case 3:
                CompoundButton switchView = ((SettingsAdapter.SettingsViewHolder) this.holder).getSwitchView();
                switchView.setOnCheckedChangeListener(((SwitchItem) this.item).getCheckedChangeListener());
                return;
            default:
                throw null;
        }
    }
}
