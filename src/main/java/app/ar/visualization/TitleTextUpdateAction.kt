/*
 * Sets the header title, animating the change with the header's text transition on the title's
 * parent; the animate flag is ignored, and identical text triggers no transition.
 */
package app.ar.visualization

import android.view.ViewGroup
import androidx.transition.TransitionManager

/** Updates the project title. */
internal class TitleTextUpdateAction(private val header: VisualizationTopBar, private val text: String) :
    (Boolean) -> Unit {
    override fun invoke(animate: Boolean) {
        if (header.titleText.text != text) {
            val parent = header.titleText.parent as ViewGroup
            TransitionManager.beginDelayedTransition(parent, header.textChangeTransition)
            header.titleText.text = text
        }
    }
}
