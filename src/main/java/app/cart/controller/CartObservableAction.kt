package app.cart.controller

import io.reactivex.rxjava3.functions.Action

/**
 * Reports to the host that the cart was cleared, once removal succeeds.
 */
internal class CartObservableAction(private val owner: CartObservableFactory) :
  Action {
  override fun run() {
    owner.owner.host.onCartCleared()
  }
}
