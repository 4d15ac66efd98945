/*
 * On every layout change of the observed view, it runs ChooserScrollFadeAction through the
 * holder's withView. That action fades the placeholder in or out by whether the list can scroll.
 * The reported bounds are not used.
 */
package app.chooser.leaf.listeners

import android.view.View
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

internal class ChooserLayoutChangeListener(
    private val holder: ChooserItems_Base,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        holder.withView(ChooserScrollFadeAction(holder))
    }
}
