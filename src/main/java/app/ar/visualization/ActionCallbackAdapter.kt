/*
 * Wraps a lambda as a tracking Callback; onResult just invokes it.
 */
package app.ar.visualization

import ar.evtelin.Callback

/**
 * Lets a plain lambda serve where a tracking Callback is required.
 */
class ActionCallbackAdapter(val action: () -> Unit) : Callback {
    override fun onResult() {
        action.invoke()
    }
}
