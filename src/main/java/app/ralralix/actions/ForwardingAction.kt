package app.ralralix.actions

import app.showcase.BaseContent

/**
 * Passes content to action and ignores block, which never runs.
 */
class ForwardingAction(private val action: (BaseContent) -> Unit) :
    (BaseContent, () -> Unit) -> Unit {
    override fun invoke(content: BaseContent, block: () -> Unit) {
        action(content)
    }
}
