/*
 * Invokes the owning ValidityCheck's done callback, when one is set, as an RxJava terminate
 * action.
 */
package app.configurator2

import io.reactivex.rxjava3.functions.Action

class CallbackRunner(private val owner: ValidityCheck) : Action {
    override fun run() {
        if (owner.doneCallback != null) {
            owner.doneCallback.call()
        }
    }
}
