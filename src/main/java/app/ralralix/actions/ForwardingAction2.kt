/*
 * The same adapter shape: passes content to action and never calls block.
 */
package app.ralralix.actions

import app.showcase.BaseContent

class ForwardingAction2<V : BaseContent>(private val action: (V) -> Unit) :
    (V, () -> Unit) -> Unit {
    override fun invoke(content: V, block: () -> Unit) {
        action(content)
    }
}
