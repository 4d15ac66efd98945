package app.ui.buttons.actions

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer

/**
 * Clears the help target of the container if it is still the given one.
 * @see TalrerelButtonContainer.HelpTarget
 */
internal class ResetSelectionAction(
    private val container: TalrerelButtonContainer,
    private val expectedState: TalrerelButtonContainer.HelpTarget
) : () -> Unit {
    override fun invoke() {
        // The comparison keeps a stale delayed reset from clearing a help target that was set
        // after this action was scheduled.
        if (container.helpTarget != null && container.helpTarget == expectedState) {
            // The arrow path, the target and both bounds are cleared together so no drawing refers
            // to a target that is gone.
            container.arrowPath.reset()
            container.helpTarget = null
            container.bounds = null
            container.lastBounds = null
        }
    }
}
