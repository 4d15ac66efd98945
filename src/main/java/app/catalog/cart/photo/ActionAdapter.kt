package app.catalog.cart.photo

import app.common.function.Action

/**
 * Wraps a Kotlin lambda so it can be passed where an Action is expected; a null lambda does nothing.
 */
class ActionAdapter(private val callback: (() -> Unit)?) : Action {
  override fun call() {
    callback?.invoke()
  }
}
