/*
 * Settings row for choosing a position in an ArrayAdapter, with selection(context) supplying the
 * position to show. itemSelectedListener wraps the caller's listener and forwards both callbacks
 * first. It then reads selectedPosition again from selection, using the spinner's context. That
 * way the position follows the source rather than the row that was tapped.
 */
package app.settings.items

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

/**
 * Settings item allowing the selection of a value in a list.
 */
class SpinnerItem(
    initContext: Context,
    order: Int,
    val label: String,
    val selection: (context: Context) -> Int,
    val adapter: ArrayAdapter<*>,
    changeListener: AdapterView.OnItemSelectedListener
) : SettingItem(SettingItemType.SPINNER, order) {

    /**
     * Selects the position to display.
     */
    var selectedPosition = selection(initContext)

    /**
     * Handles the selection modification and forces position update.
     */
    val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
        // view may be null, and it is passed on unchanged to the caller's listener.
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            changeListener.onItemSelected(parent, view, position, id)
            selectedPosition = selection(parent.context)
        }

        // Even when nothing is selected, the position is read again, so selection still decides
        // what is shown.
        override fun onNothingSelected(parent: AdapterView<*>) {
            changeListener.onNothingSelected(parent)
            selectedPosition = selection(parent.context)
        }
    }

    override fun refresh(context: Context) {
        this.selectedPosition = selection(context)
    }

    /**
     * adapter is not compared, selection is checked by reference, and the listener compared is the
     * per-instance wrapper.
     */
    override fun equals(other: Any?): Boolean {
        var result = super.equals(other)
        if (!result) {
            return false
        }
        if (other !is SpinnerItem) {
            return false
        }
        result = result and (label == other.label)
        result = result and (selection === other.selection)
        result = result and (itemSelectedListener == other.itemSelectedListener)
        return result
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + selection.hashCode()
        result = 31 * result + itemSelectedListener.hashCode()
        return result
    }
}
