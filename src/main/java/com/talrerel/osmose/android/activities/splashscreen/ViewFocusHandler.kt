package com.talrerel.osmose.android.activities.splashscreen

import android.view.View
import app.catalog.actions.ViewUtils

/**
 * This listener moves the focus between the splash screen views.
 */
class ViewFocusHandler(
    val index: Int,
    val target: Any
) : ((View) -> Unit) {
    /**
     * Index 0 moves focus to the login field; index 1 closes the chain after the last field.
     */
    override fun invoke(view: View) {
        val activity = target as SplashScreenActivity
        when (index) {
            // Request the focus on the login field
            0 -> activity.viewHolder.loginField.requestFocus()
            1 -> {
                ViewUtils.hideKeyboard(view)
                // The fake view takes focus only when a focus change was asked for, which ends the
                // chain without leaving focus in a field.
                if (activity.viewHolderHost.focusRequested) {
                    activity.viewHolder.keyboardFocusView.requestFocus() // Finally focus this fake view to terminate the focus transition chain.
                }
            }
            else -> throw NullPointerException()
        }
    }
}
