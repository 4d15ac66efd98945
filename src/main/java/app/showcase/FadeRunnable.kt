/*
 * Posted by FadeController.show; runs its alpha animation with the stored animate flag.
 */
package app.showcase

class FadeRunnable(private val controller: FadeController, private val animate: Boolean) : Runnable {
  override fun run() {
    controller.animateAlpha(animate)
  }
}
