package app.ar.visualization

import app.common.function.Action
import app.controller2.AppController

/** Runs the given action, if any, then waits until the toolbox manager is no longer processing. */
internal class ChainedCallback(private val next: Action?) : Action {
    override fun call() {
        next?.call()
        // The loop body runs once before the check and then spins on the calling thread until
        // processing ends, so it blocks that thread.
        do {
            // Busy-waits while the toolbox manager is processing
        } while (AppController.getApiClient().getToolboxManager().isProcessing())
    }
}
