package app.ralralix.actions

import app.cart.adapter.SettingsAdapter

/**
 * Selects a settings row by index; index must be within the adapter's range.
 */
internal class SetIndexAction internal constructor(private val owner: ExportIndexHost, private val index: Int) : () -> Unit {
    override fun invoke() {
        val settingsAdapter: SettingsAdapter = owner.settingsAdapter!!
        // Position is stored before notifying so the redraw sees the new selection.
        settingsAdapter.selectedPosition = index
        settingsAdapter.notifyItemSelected(index)
    }
}
