/*
 * Shows the given view while the watched view has focus, and otherwise makes it invisible while
 * keeping its layout space.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.view.View

class FocusVisibilityListener(private val view: View) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        view.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
    }
}
