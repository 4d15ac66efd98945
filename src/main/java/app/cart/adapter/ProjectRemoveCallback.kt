/*
 * Callback that clears the outer adapter's listener when invoked.
 */
package app.cart.adapter

internal class ProjectRemoveCallback(val owner: RecapSection.RecapItemSection) :
    (() -> Unit) {
    override fun invoke() {
        owner.outer.listener.clear()
    }
}
