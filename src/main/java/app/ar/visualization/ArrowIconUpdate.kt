package app.ar.visualization

import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Updates the arrow icon of a header, and fades it in.
 * @param header Header to update.
 * @param up If true, shows the bottom arrow, else the top arrow.
 */
internal class ArrowIconUpdate(private val header: VisualizationTopBar, private val up: Boolean) : () -> Unit {
    override fun invoke() {
        // A true value for up shows the bottom arrow, and false shows the top arrow.
        header.collapseButton.setImageResource(
            if (up) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top
        )
        // The icon fades in after it has been swapped, so the new icon is the one that appears.
        AnimationBuilder(header.collapseButton, AnimationType.ALPHA_IN).start()
    }
}
