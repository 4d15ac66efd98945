/*
 * Stores the selected spinner position as an int preference under the given key; ContextLookup
 * reads such a value back by the same key.
 */
package app.cart.controller

import android.view.View
import android.widget.AdapterView
import app.preferences.AppPreferences

internal class SpinnerSelectionListener(private val key: String) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        AppPreferences.setInt(parent.context, key, position)
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        //nothing
    }
}
