package app.cart.controller

import app.controller2.AppImplementation
import io.reactivex.rxjava3.functions.Action

/**
 * Reloads the cart filter of the host's activity once removal succeeds.
 */
internal class CartObservableAction(private val owner: CartObservableFactory) :
  Action {
  override fun run() {
    owner.owner.activity!!.setFilters(AppImplementation.MenuSection.CART)
  }
}
