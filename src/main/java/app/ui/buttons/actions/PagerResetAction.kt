/*
 * Each call moves the pager back to its saved position through applySavedPosition.
 */
package app.ui.buttons.actions

import com.talrerel.osmose.android.util.views.layouts.FixedViewPager

internal class PagerResetAction(private val pager: FixedViewPager) : () -> Unit {
    override fun invoke() {
        pager.applySavedPosition()
    }
}
