package app.catalog.cart.photo

import app.controller2.filters.Kind
import app.common.function.Action

/**
 * Reloads the cart filter once the cart is empty.
 */
internal class CartReloadAction(private val owner: CartObservableSupplier) : Action{
  override fun run() {
    owner.owner.host.activity!!.setFilters(Kind.CART)
  }
}
