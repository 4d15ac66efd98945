/*
 * Adapts an Action to a dialog callback that ignores the dialog and just runs the callback.
 */
package app.ar.visualization

import android.content.DialogInterface
import app.common.function.Action

internal class DialogClickAction(private val callback: Action) : (DialogInterface) -> Unit {
    override fun invoke(dialogInterface: DialogInterface) {
        callback.call()
    }
}
