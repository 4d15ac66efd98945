/*
 * Sets the fragment's pending-launch pair to true and the given bundle, which may be null.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle

/**
 * Without a view the launch stays pending, with the state [bundle] it is to be replayed with once
 * the view is there again.
 */
class MarkReadyWithBundle(
    val fragment: VisualizationMainFragment,
    val bundle: Bundle?,
) : () -> Unit {
    override fun invoke() {
        // The two fields are written together; AnimateButtonsTransition resets both of them.
        fragment.viewInitializationPending.first = true
        fragment.viewInitializationPending.second = bundle
    }
}
