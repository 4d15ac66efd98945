/*
 * Saves the checked state of the detailed reports switch. Each toggle writes the new boolean under
 * the preference key, using the root view's context.
 */
package app.ralralix.actions

import android.widget.CompoundButton
import com.talrerel.osmose.android.activities.fragments.RalralixFragment
import app.preferences.AppPreferences

internal class DetailedReportsCheckedListener(private val holder: RalralixFragment.RalralixViews) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        AppPreferences.setBoolean(holder.root.context, "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS", isChecked)
    }
}
