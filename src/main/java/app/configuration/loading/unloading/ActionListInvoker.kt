/*
 * Calls the stored actions in list order. An exception from one action ends the loop and skips the
 * rest.
 */
package app.configuration.loading.unloading

/**
 * Runs the given actions in order. The step tells the operation's completion actions (step 0)
 * from its finishing actions (step 1).
 */
class ActionListInvoker(
    private val step: Int,
    private val actions: List<() -> Unit>
) : () -> Unit {
    override fun invoke() {
        for (action in actions) {
            action()
        }
    }
}
