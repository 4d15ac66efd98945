/*
 * Clears the container's stored view animators and animators, then turns layout back on before it
 * requests a new layout pass.
 */
package app.ui.buttons.actions

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer

internal class ContainerResetRunnable(private val container: TalrerelButtonContainer) : Runnable {
    override fun run() {
        container.viewAnimators.clear()
        container.animators.clear()
        container.layoutEnabled = true
        container.requestLayout()
    }
}
