/*
 * Adapts a Runnable to a Kotlin () -> Unit, running it once on each invoke.
 */
package app.configurator.buttons

/** Invoke a [Runnable]. */
internal class RunnableInvoker(private val runnable: Runnable) : () -> Unit {

  override fun invoke() {
    runnable.run()
  }

}
