package app.catalog.cart.photo

import app.core.callback.VoidCallback

/**
 * Wraps a Kotlin lambda so it can be passed where a VoidCallback is expected.
 */
class ActionAdapter(private val callback: () -> Unit) : VoidCallback {
  override fun call() {
    callback()
  }
}
