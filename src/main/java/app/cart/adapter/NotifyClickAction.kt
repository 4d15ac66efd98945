/*
 * When invoked, passes its configuration row and index to openConfigurationFromCart on every
 * listener of the owning cart item's adapter.
 */
package app.cart.adapter

import d.a.a.a.navigation.sender.row.ConfigRow

class NotifyClickAction(
    private val owner: CartAdapter.CartItem,
    private val element: ConfigRow,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        val listeners = owner.adapter.listeners
        listeners.forEach {
            it.openConfigurationFromCart(element, index)
        }
    }
}
