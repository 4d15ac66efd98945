/*
 * Two-argument callback that runs action only when predicate returns false for the content; the
 * block argument is never called.
 */
package app.ralralix.actions

import app.showcase.BaseContent

class ConditionalAction(
    private val predicate: (BaseContent) -> Boolean,
    private val action: () -> Unit
) : (BaseContent, () -> Unit) -> Unit {
    override fun invoke(content: BaseContent, block: () -> Unit) {
        if (predicate(content).not()) {
            action()
        }
    }
}
