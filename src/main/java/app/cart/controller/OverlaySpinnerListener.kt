/*
 * Spinner listener of the settings screen that persists the overlay mode choice on each selection.
 */
package app.cart.controller

import android.view.View
import android.widget.AdapterView
import app.screenshot.option.OverlayModeOptions

/**
 * Saves the selected screenshot overlay option by its list position.
 */
class OverlaySpinnerListener(private val activity: SettingsController) : AdapterView.OnItemSelectedListener {

    /**
     * The adapter position is stored directly as the option, and the controller's activity must be
     * attached.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        OverlayModeOptions.save(
            activity.activity!!,
            position
        )
    }

    /**
     * Clearing the selection leaves the stored option unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>) = Unit
}
