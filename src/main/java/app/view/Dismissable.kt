package app.view

/**
 * Simple interface to define entities closable programmatically.
 */
interface Dismissable {
    /**
     * Dismiss the entity on which is called.
     */
    fun dismiss()
}
