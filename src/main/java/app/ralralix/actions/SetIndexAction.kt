/*
 * Marks the row at index as selected in the settings adapter. Only that row is redrawn.
 */
package app.ralralix.actions

import app.cart.adapter.SettingsAdapter
import com.talrerel.osmose.android.activities.fragments.SettingsFragment

internal class SetIndexAction internal constructor(private val owner: SettingsFragment, private val index: Int) : () -> Unit {
    override fun invoke() {
        val settingsAdapter: SettingsAdapter = owner.adapter!!
        settingsAdapter.selectedPosition = index
        // The position is set before the notify call, so the rebound row sees the new selection.
        settingsAdapter.notifyItemChanged(index)
    }
}
