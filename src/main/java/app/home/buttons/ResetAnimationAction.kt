/*
 * Dismisses the popup with animation and keeps no state, so one shared object serves.
 */
package app.home.buttons

import app.catalog.actions.AnimationMode

/**
 * Close popups.
 */
object ResetAnimationAction : (HomeViewBinding) -> Unit {
    override fun invoke(binding: HomeViewBinding) {
        binding.popup().dismiss(AnimationMode.ANIMATE)
    }
}
