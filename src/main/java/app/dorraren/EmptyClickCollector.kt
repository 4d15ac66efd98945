/*
 * Turns each Boolean from a flow into an owner action: true gives EMPTY_CLICK_BY_USER and false
 * gives EMPTY_CLICK_NOT_BY_USER. Errors from onAction go to onError if set, and onFinally runs
 * after every emit either way.
 */
package app.dorraren

import app.view.ActionListener
import kotlinx.coroutines.flow.FlowCollector

class EmptyClickCollector(
    private val onFinally: (() -> Unit)?,
    private val onError: ((Throwable) -> Unit)?,
    private val coroutine: EmptyClickCoroutine
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        try {
            try {
                coroutine.owner.onAction(
                    if (value) ActionListener.Action.EMPTY_CLICK_BY_USER
                    else ActionListener.Action.EMPTY_CLICK_NOT_BY_USER
                )
            } catch (throwable: Throwable) {
                onError?.invoke(throwable)
            }
        } finally {
            onFinally?.invoke()
        }
    }
}
