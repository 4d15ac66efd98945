/*
 * Runs the owner's action at once when the fragment is at least STARTED. Otherwise it queues the
 * action in the start blocks, unless the owner's flag is true, in which case the action is
 * dropped.
 */
package app.ralralix.actions

import androidx.lifecycle.Lifecycle
import app.showcase.BaseContent

internal class LifecycleStartedFunction<V : BaseContent>(private val owner: DeferredFragmentAction<V>) : (V, () -> Unit) -> Unit {
    override fun invoke(content: V, runnable: () -> Unit) {
        val lifecycle: Lifecycle = owner.fragment.lifecycle
        // Both the STARTED and RESUMED states pass this check.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // The action receives the content and the fragment's parent fragment manager.
            owner.action.invoke(content, owner.fragment.parentFragmentManager)
        } else if (!owner.flag) {
            owner.fragment.startBlocks.add(owner.action)
        }
    }
}
