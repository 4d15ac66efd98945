package app.chooser.leaf.listeners

import app.catalog.actions.AnimationBuilder
import app.catalog.actions.AnimationType
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

/**
 * Runs on the chooser's view holder after a scroll or layout change and fades the placeholder
 * indicator in or out to match whether the list can still scroll.
 */
internal class ChooserScrollFadeAction(
    private val chooserItems: ChooserItems_Base,
) : Function1<Chooser_Base.ChooserViewHolder, Unit> {
    override fun invoke(holder: Chooser_Base.ChooserViewHolder) {
        // view must be scrollable or not
        // depending on that we must display a placeholder or not
        val canScroll = if (chooserItems.isHorizontal) {
            // A direction of 0 asks whether the list can scroll either way along the axis, so one
            // check covers both ends.
            holder.dataRecycler.canScrollHorizontally(0)
        } else {
            holder.dataRecycler.canScrollVertically(0)
        }
        // we make sure we update just once when the data changes
        // (scroll or layout change as well)
        holder.placeholderView?.takeIf {
            // refreshPending holds the last shown state, so the animation only starts when
            // scrollability actually flips.
            canScroll != holder.refreshPending
        }?.let { placeHolder ->
            // we can scroll up (or right)
            // we display a scroll indicator
            // else, the indicator must disappear
            val innerAnimation = if (canScroll) {
                AnimationType.ALPHA_IN
            } else {
                AnimationType.ALPHA_OUT
            }.let { type ->
                AnimationBuilder(placeHolder, type, null)
            }

            innerAnimation.start()
            // Recorded after starting the animation so that repeated scroll callbacks with the
            // same result do nothing.
            holder.refreshPending = canScroll
        }
    }
}
