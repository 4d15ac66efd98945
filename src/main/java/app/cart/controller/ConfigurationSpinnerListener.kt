/*
 * Saves the chosen spinner position as the screenshot dimension option. The SettingsController
 * must be bound, because its activity is read with !!. Clearing the selection does nothing.
 */
package app.cart.controller

import android.view.View
import android.widget.AdapterView
import app.screenshot.option.ScreenshotDimensionOptions

class ConfigurationSpinnerListener(private val activity: SettingsController) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        ScreenshotDimensionOptions.save(
            activity.activity!!,
            position
        )
    }

    override fun onNothingSelected(parent: AdapterView<*>) = Unit
}
