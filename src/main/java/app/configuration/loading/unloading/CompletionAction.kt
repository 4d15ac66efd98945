/*
 * Calls the stored callback when it is not null; otherwise invoke does nothing.
 */
package app.configuration.loading.unloading

/** Runs the completion callback of a queued operation, when it has one. */
class CompletionAction(private val onComplete: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        onComplete?.invoke()
    }
}
