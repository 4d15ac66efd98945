/*
 * Runs the controller's alpha animation, animated or instant per the stored flag.
 */
package app.showcase

class EmptyAdapterFadeRunnable(private val controller: FadeController, private val animate: Boolean) : Runnable {
  override fun run() {

    controller.animateAlpha(animate)

  }
}
