/*
 * After the cart is emptied, resets the owner's activity filters to the cart menu section.
 */
package app.catalog.cart.photo

import app.controller2.AppImplementation
import io.reactivex.rxjava3.functions.Action

internal class CartReloadAction(private val owner: CartObservableSupplier) : Action{
  override fun run() {
    owner.owner.activity!!.setFilters(AppImplementation.MenuSection.CART)
  }
}
