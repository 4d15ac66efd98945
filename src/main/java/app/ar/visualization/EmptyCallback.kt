/*
 * A ModelUtils completion callback that does nothing when the operation completes.
 */
package app.ar.visualization

import app.command.ModelUtils

object EmptyCallback : ModelUtils.Callback {
    override fun onComplete() {
        // Nothing
    }
}
