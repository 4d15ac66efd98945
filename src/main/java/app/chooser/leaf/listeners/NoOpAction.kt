/*
 * Does nothing when invoked; Instance is one shared copy, exposed to Java as a static field.
 */
package app.chooser.leaf.listeners

class NoOpAction : () -> Unit {
    override fun invoke() {}

    companion object {
        @JvmField
        val Instance = NoOpAction()
    }
}
