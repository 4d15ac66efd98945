/*
 * Each toggle stores the switch's checked state under "NEVER_DISPLAY_AUTO_HELP_IN_AR", so checked
 * writes true. It is a single object because it keeps no state.
 */
package app.ui.buttons.actions

import android.widget.CompoundButton
import app.preferences.AppPreferences

internal object AutoHelpToggleListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        AppPreferences.instance.setBoolean(
            buttonView.context,
            "NEVER_DISPLAY_AUTO_HELP_IN_AR",
            isChecked
        )
    }
}
