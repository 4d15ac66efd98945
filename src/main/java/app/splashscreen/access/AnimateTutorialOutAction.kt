package app.splashscreen.access

/**
 * Cache la vue du tutorial avec une animation
 */
class AnimateTutorialOutAction(private val tutorial: SplashscreenTutorial) : () -> Unit {
  /**
   * Fades the tutorial out over 600 ms.
   */
  override operator fun invoke() = tutorial.animateTutorialOut()
}
