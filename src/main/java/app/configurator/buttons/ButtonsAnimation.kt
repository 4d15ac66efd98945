/*
 * Builds a menu for each of the container's four button layouts and plays all their entry
 * animations together over 200 ms. The current 3D mode is read once from the scene controller and
 * passed to the left, right and bottom menus; the version menu is built with neither layout nor
 * mode. Each startEntryAnimations call gets the same shared list, and the set plays whatever that
 * list holds.
 */
package app.configurator.buttons

import android.animation.Animator
import android.animation.AnimatorSet
import app.controller2.AppController
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** Animate the four button layouts together, then notify the callbacks. */
internal class ButtonsAnimation
constructor(
  private val owner: ConfiguratorMenu,
  private val container: TalrerelButtonContainer,
  private val animate: Boolean,
  private val listeners: Array<ConfiguratorMenu.ButtonCallback>,
) : () -> Unit {

  override fun invoke() {
    val animatorSet = AnimatorSet()
    val animators = ArrayList<Animator>()

    val sceneController = AppController.apiClient().sceneController()
    // Reading the mode once means the three mode-aware menus cannot see different modes within one
    // run.
    val currentMode: Mode3d = sceneController.mode3d
    val layoutLeft: TalrerelButtonLayout =
      container.findButtonLayout(TalrerelButtonLayout.Position.LEFT)
    val layoutRight: TalrerelButtonLayout =
      container.findButtonLayout(TalrerelButtonLayout.Position.RIGHT)
    val layoutTop: TalrerelButtonLayout =
      container.findButtonLayout(TalrerelButtonLayout.Position.TOP)
    val layoutBottom: TalrerelButtonLayout =
      container.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM)

    val whitepage =
      owner.buildWhitepageMenu(layoutLeft, currentMode, animate)
    owner.startEntryAnimations(animators, layoutLeft, whitepage)

    val edit =
      owner.buildEditMenu(layoutRight, currentMode, animate)
    owner.startEntryAnimations(animators, layoutRight, edit)

    val version = owner.buildVersionMenu()
    owner.startEntryAnimations(animators, layoutTop, version)

    val main = owner.buildMainMenu(layoutBottom, currentMode, animate)
    owner.startEntryAnimations(animators, layoutBottom, main)

    // A duration set on an AnimatorSet is applied to every child animator, replacing their own
    // durations.
    animatorSet.duration = 200
    animatorSet.playTogether(animators)
    animatorSet.start()

    // The callbacks run right after start() returns, while the animations are still playing, not
    // when they end.
    listeners.forEach { it.run() }
  }

}
