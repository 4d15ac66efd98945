package app.ui.buttons.actions

/**
 * Simply calls the button animation `onEnd` handler.
 */
internal class AnimationEndAction(private val animation: ShowButtonAnimation) : () -> Unit {
    /**
     * Holding the animation object lets `onEnd` be read when the fade finishes.
     */
    override fun invoke() {
        animation.onEnd()
    }
}
