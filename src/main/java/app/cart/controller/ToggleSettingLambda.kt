package app.cart.controller

import android.widget.CompoundButton
import app.parameters.AppParameters

/**
 * Saves whether all screens are displayed when the button is toggled.
 */
object ToggleSettingLambda : (CompoundButton, Boolean) -> Unit {
    override fun invoke(
        button: CompoundButton,
        checked: Boolean
    ) {
        // Persists the new checked state at once, using the button's own context.
        AppParameters.setAllScreensDisplayed(button.context, checked)
    }
}
