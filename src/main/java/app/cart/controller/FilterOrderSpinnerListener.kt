/*
 * Stores the chosen spinner item, parsed as an integer, under FILTER_ORDER, then stops the
 * controller's caching if it is running. FilterOrderIndexFunction maps that same key back to an
 * index. A non-numeric item makes parseInt throw.
 */
package app.cart.controller

import android.view.View
import android.widget.AdapterView
import app.preferences.AppPreferences

class FilterOrderSpinnerListener(private val activity: SettingsController) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        AppPreferences.setInt(
            parent.context,
            "FILTER_ORDER",
            Integer.parseInt(parent.getItemAtPosition(position).toString())
        )
        activity.stopCachingIfRunning()
    }

    override fun onNothingSelected(parent: AdapterView<*>) = Unit
}
