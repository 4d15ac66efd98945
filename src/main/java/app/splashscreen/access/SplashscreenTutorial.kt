package app.splashscreen.access

import android.os.Bundle
import android.view.View
import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import app.showcase.BaseContent
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.TalrerelImageView

/**
 * Gestion de l'affichage du tutorial du splashscreen (ce n'est pas une carousel view)
 */
class SplashscreenTutorial(val splashScreen: SplashScreenActivity) {
  /**
   * Lorsque [true], on n'affiche pas le tutoriel
   */
  var skipRequested : Boolean = false

  /**
   * Set once the tutorial has run; not read in this class.
   */
  var _tutorialPlayed : Boolean = false

  /**
   * Stays null until a holder is attached; every tutorial action then does nothing.
   */
  var _tutorial : TutorialViewHolder? = null

  /**
   * Binds the tutorial views of [root] (the image's container; none in a layout without tutorial),
   * its skip button passing the tutorial.
   */
  fun onCreate(root: View, savedInstanceState: Bundle?) {
    val image = root.findViewById<View>(R.id.splashscreen_tutorial_image) ?: return
    _tutorial = TutorialViewHolder(image.parent as View).apply {
      skipButton?.setOnClickListener(TutorialClickListener(this@SplashscreenTutorial, savedInstanceState))
    }
  }

  /** The catalogue download starts: the tutorial plays while it runs. */
  fun onDownloadStarted() {
    ShowTutorialAction(this)()
    _tutorialPlayed = true
  }

  /** The download failed: the tutorial goes away. */
  fun onDownloadError() = HideTutorialViewAction(this)()

  /** Drops the tutorial views. */
  fun release() {
    _tutorial?.onRelease()
    _tutorial = null
  }

  /**
   * Cache le tutorial avec une animation
   */
  fun animateTutorialOut() {
    // Returns without animating when no tutorial holder is set.
    val view = _tutorial?.root ?: return
    AnimationBuilder(view, AnimationType.ALPHA_OUT, null).apply {
      // Fades out over 600 ms; the view keeps its layout space, since visibility is left as is.
      duration = 600L
      start()
    }
  }

  /**
   * Encapsulation du tutoriel dans un ViewHolder
   */
  class TutorialViewHolder(root: View) : BaseContent(root)  {
    /** Tutorial */
    val tutorialImage: TalrerelImageView? by lazy { root.findViewById<View>(R.id.splashscreen_tutorial_image) as TalrerelImageView? }

    /** Bouton pour passer le tutorial */
    val skipButton: View? by lazy { root.findViewById<View>(R.id.splashscreen_tutorial_skip) }
  }
}
