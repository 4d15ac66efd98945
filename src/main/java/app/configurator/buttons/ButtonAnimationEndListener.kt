/*
 * Listens for the end of an animation, then asks the owning menu to set up the container's button
 * layouts for the stored 3D mode and runs the onEnd callback.
 */
package app.configurator.buttons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** Set the button layouts up again once the animation ends. */
internal class ButtonAnimationEndListener
constructor(
  private val owner: ConfiguratorMenu,
  private val container: TalrerelButtonContainer,
  private val mode: Mode3d,
  private val onEnd: () -> Unit,
) : AnimatorListenerAdapter() {

  override fun onAnimationEnd(animation: Animator) {
    // This runs before onEnd, so the callback sees the layouts already set up.
    owner.setupLayouts(container, mode)
    onEnd()
  }
}
