package app.splashscreen.access

import android.os.Bundle
import android.view.View

/**
 * Gestion du clic demandant le passage du tutorial
 */
class TutorialClickListener(private val tutorial: SplashscreenTutorial, savedInstanceState: Bundle?) : View.OnClickListener {
  /**
   * Setting the flag first stops a later ShowTutorialAction from showing the tutorial again.
   */
  override fun onClick(view: View) {
    tutorial.skipRequested = true
    tutorial.animateTutorialOut()
  }
}
