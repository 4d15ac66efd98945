/*
 * Lets a part queue work for the configurator controller before the controller exists.
 * withController runs an action at once when a controller is set, or keeps it. setController then
 * runs the kept actions in the order they were added. reset drops the kept actions and leaves the
 * controller as it is.
 */
package app.dorraren

/**
 * Base of the configurator's parts that work through the [ConfiguratorController]: it keeps the
 * controller once it is set, and an action asked for while there is none waits for the next one.
 */
open class ControllerHolder {
    /**
     * The setter gets another JVM name so it does not clash with setController. Assigning the
     * property only stores the controller and runs no kept action.
     */
    @set:JvmName("assignController")
    var controller: ConfiguratorController? = null

    private val pendingActions = ArrayList<(ConfiguratorController) -> Any?>()

    open fun setController(controller: ConfiguratorController) {
        this.controller = controller
        // The list is copied and cleared before the actions run, so the loop never walks a list
        // that the actions change.
        val actions = ArrayList(pendingActions)
        pendingActions.clear()
        actions.forEach { it(controller) }
    }

    /** Puts the part back to its start state: the actions waiting for a controller are dropped. */
    open fun reset() {
        pendingActions.clear()
    }

    /**
     * Runs [action] on the controller and returns its result, or keeps it for the next controller
     * and returns null when there is none yet.
     */
    fun <T> withController(action: (ConfiguratorController) -> T): T? {
        val current = controller
        if (current == null) {
            pendingActions.add(action)
            return null
        }
        return action(current)
    }

    /** [withController] for an action written with the controller as its receiver. */
    fun updateRemainingLabel(action: ConfiguratorController.() -> Unit) {
        withController(action)
    }
}
