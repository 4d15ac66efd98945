package app.splashscreen.access

import android.net.Uri
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationMode
import app.catalog.actions.AnimationType
import com.bumptech.glide.Glide

/**
 * Affiche le tutoriel lorsque l'utilisateur n'a pas demandé son passage
 */
class ShowTutorialAction(private val tutorial: SplashscreenTutorial) : () -> Unit {
  override operator fun invoke() {
    // On ne met le tuto que si l'utilisateur ne l'a pas encore squeezé
    if (tutorial.skipRequested) return
    // Does nothing if no holder is set or the image view is missing.
    tutorial._tutorial?.apply {
      val view = tutorialImage ?: return
      // Loads the tutorial GIF from the app assets into the image view.
      Glide.with(tutorial.splashScreen)
        .load(Uri.parse("file:///android_asset/tuto_splashscreen.gif"))
        .into(view)
      val root = tutorial._tutorial?.root ?: return
      // Sets alpha to zero instantly so the fade-in below starts from fully transparent.
      AnimationBuilder(root, AnimationType.ALPHA_OUT, null).apply {
        setAnimType(AnimationMode.INSTANT)
        start()
      }
      // Fades the tutorial in over 600 ms.
      AnimationBuilder(root, AnimationType.ALPHA_IN, null).apply {
        duration = 600L
        start()
      }
    }
  }
}
