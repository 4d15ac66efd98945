/*
 * Callback that writes a price string into a VisualizationTopBar's price view and animates the
 * change with the bar's textChangeTransition.
 */
package app.ar.visualization

import android.view.ViewGroup
import androidx.transition.TransitionManager

class PriceTextUpdater(val holder: VisualizationTopBar, val priceText: String) : (Boolean) -> Unit {
    /**
     * The visible flag is unused. Inside with(holder), priceText means the bar's view, so the
     * labelled reference is needed to reach this updater's string. Text is replaced, and the
     * transition started, only when it differs.
     */
    override fun invoke(visible: Boolean) {
        with(holder) {
            if (!this.priceText.text.equals(this@PriceTextUpdater.priceText)) {
                TransitionManager.beginDelayedTransition(this.priceText.parent as ViewGroup, textChangeTransition)
                this.priceText.text = this@PriceTextUpdater.priceText
            }
        }
    }
}
