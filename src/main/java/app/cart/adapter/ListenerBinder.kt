/*
 * Runs as a Runnable after the bound value is set; the kind picks the view and the item type it is
 * cast to, so a kind that does not match the item throws ClassCastException and a missing view
 * throws on the !!.
 */
package app.cart.adapter

import app.settings.items.DecimalItem
import app.settings.items.SettingItem
import app.settings.items.SliderItem
import app.settings.items.SpinnerItem
import app.settings.items.SwitchItem

/**
 * Attaches the item's change listener to its view once the bound value has been applied, so that
 * value is not reported back as a user change. [kind]: 0 decimal, 1 slider, 2 spinner, 3 switch.
 */
internal class ListenerBinder(
    private val kind: Int,
    private val holder: SettingsAdapter.SettingsViewHolder,
    private val item: SettingItem
) : Runnable {
    override fun run() {
        // A kind outside 0 to 3 fails when run, not when the binder is built.
        when (kind) {
            0 -> holder.decimalEditText!!.setListener((item as DecimalItem).changeListener)
            1 -> holder.slider!!.setOnSeekBarChangeListener((item as SliderItem).seekBarListener)
            2 -> holder.spinner!!.onItemSelectedListener = (item as SpinnerItem).itemSelectedListener
            3 -> holder.switchView!!.setOnCheckedChangeListener((item as SwitchItem).checkedChangeListener)
            else -> throw IllegalArgumentException("Unknown listener kind : $kind")
        }
    }
}
