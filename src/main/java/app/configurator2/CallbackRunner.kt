package app.configurator2

import app.common.function.Action

class CallbackRunner(private val owner: ValidityCheck) : Action {
    override fun run() {
        // The done callback is optional; when it is null nothing runs.
        if (owner.doneCallback != null) {
            owner.doneCallback.call()
        }
    }
}
