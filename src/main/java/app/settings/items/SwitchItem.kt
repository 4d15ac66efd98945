/*
 * A settings entry for a switch whose checked state always comes from the value function. The
 * constructor reads it once from initContext, and refresh reads it again on demand.
 */
package app.settings.items

import android.content.Context
import android.widget.CompoundButton

class SwitchItem(
        initContext: Context,
        order: Int,
        val label: String,
        val value: (Context) -> Boolean,
        changeListener: (view: CompoundButton, checked: Boolean) -> Unit
) : SettingItem(SettingItemType.SWITCH, order) {

    var checked: Boolean = value.invoke(initContext)

    val checkedChangeListener: CompoundButton.OnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        changeListener.invoke(buttonView, isChecked)
        // Re-reading value after the change handler runs means checked reflects what the handler
        // left in storage, not the raw isChecked.
        checked = value.invoke(buttonView.context)
    }

    override fun refresh(context: Context) {
        checked = value.invoke(context)
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false

        if (other !is SwitchItem) return false

        if (this.label != other.label) return false
        // Compared by identity, so two items built with separate but identical lambdas are not
        // equal.
        if (this.value !== other.value) return false
        if (this.checkedChangeListener != other.checkedChangeListener) return false

        return true
    }

    override fun hashCode(): Int = ((super.hashCode() * 31 + label.hashCode()) * 31 + value.hashCode()) * 31 + checkedChangeListener.hashCode()

}
