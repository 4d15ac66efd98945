/*
 * Adapts a one-argument action to a two-argument callback, passing content through and ignoring
 * block.
 */
package app.ralralix.actions

import app.showcase.BaseContent

class ForwardingAction<V : BaseContent>(private val action: (V) -> Unit) :
    (V, () -> Unit) -> Unit {
    override fun invoke(content: V, block: () -> Unit) {
        action(content)
    }
}
