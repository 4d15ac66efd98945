package app.splashscreen.access

/**
 * Helper permettant de transformer une fonction () -> { ... } en runnable
 */
class FunctionRunnable(private val action: () -> Unit) : Runnable {
  /**
   * Runs the wrapped function on whatever thread runs this.
   */
  override fun run() = action()
}
