package app.controller

import android.view.View

/**
 * Applies the search of a [SearchScreen.SearchPanel] when the focus is lost.
 */
class FocusLostListener(val panel: SearchScreen.SearchPanel<*, *>) : View.OnFocusChangeListener {
    // region View.OnFocusChangeListener ---------------------------------------------------------------------------------

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // The search is applied only when focus is lost. A null search action throws here.
        if (!hasFocus) {
            panel.applySearch!!.invoke()
        }
    }
}
