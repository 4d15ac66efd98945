/*
 * Slides the buttons out first and then marks the launch pending. When the fragment is resumed, it
 * runs the button transition right away through the view holder.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.catalog.actions.AnimationMode

/**
 * Runs after the first layout of the visualization view: the button containers, now measured, are
 * slid off their edges and the launch is marked pending, so the buttons come back in when the
 * fragment is resumed (at once when it already is).
 */
class OnReadyAction(val fragment: VisualizationMainFragment) : () -> Unit {
    override fun invoke() {
        fragment.withView(SlideButtonsOutAction)
        fragment.viewInitializationPending.first = true
        // When the fragment isn't resumed nothing more happens here, and the flag alone records
        // the pending launch.
        if (fragment.isResumed) {
            // If MarkReadyWithBundle runs, it writes the pair again with the bundle that is
            // already stored, so the bundle is kept.
            fragment.withViewHolder(
                MarkReadyWithBundle(fragment, fragment.viewInitializationPending.second),
                AnimateButtonsTransition(fragment, AnimationMode.ANIMATE),
            )
        }
    }
}
