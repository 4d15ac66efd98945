package app.ralralix.actions

import app.showcase.BaseContent

/**
 * Same as ForwardingAction: calls action with content, never runs block.
 */
class ForwardingAction2(private val action: (BaseContent) -> Unit) :
    (BaseContent, () -> Unit) -> Unit {
    override fun invoke(content: BaseContent, block: () -> Unit) {
        action(content)
    }
}
