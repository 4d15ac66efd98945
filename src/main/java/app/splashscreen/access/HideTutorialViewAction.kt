/*
 * Hides the tutorial's root view by setting it to GONE, and does nothing while no tutorial views
 * are bound.
 */
package app.splashscreen.access

import android.view.View

/**
 * Cache la vue du tutorial
 */
class HideTutorialViewAction(private val tutorial: SplashscreenTutorial) : () -> Unit {
  override operator fun invoke() {
    tutorial._tutorial?.root?.let {
      it.visibility = View.GONE
    }
  }
}
