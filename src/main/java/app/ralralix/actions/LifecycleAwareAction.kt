/*
 * Runs the holder's action at once when its fragment is at least STARTED, passing the fragment's
 * childFragmentManager.
 */
package app.ralralix.actions

import androidx.lifecycle.Lifecycle
import app.showcase.BaseContent

class LifecycleAwareAction<V : BaseContent>(private val holder: LaunchWhenStartedAction<V>) :
    (V, () -> Unit) -> Unit {
    override fun invoke(content: V, block: () -> Unit) {
        if (holder.fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            holder.action(content, holder.fragment.childFragmentManager)
        } else if (holder.addIfHidden.not()) {
            holder.fragment.pendingBlocks.add(holder.action)
        }
    }
}
