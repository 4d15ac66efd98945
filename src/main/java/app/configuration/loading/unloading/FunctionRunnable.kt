package app.configuration.loading.unloading

import ui.common.view.listener.ActionListener

/** Call some function as an [ActionListener], discarding the return value. */
class FunctionRunnable(private val action: () -> Any) : ActionListener {
    /**
     * Adapts a value-returning function to a listener that expects no result.
     */
    override fun onAction() {
        action()
    }
}
