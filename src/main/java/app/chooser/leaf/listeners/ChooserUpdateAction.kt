/*
 * Holds the chooser, its mutable item list and the categories keyed by Long for one update.
 * Calling it passes itself to ChooserPhotoStyleAction through the chooser's withView, so the work
 * runs against the chooser's view holder.
 */
package app.chooser.leaf.listeners

import app.dorraren.DorraRen
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import d.a.a.a.b.o2.listitem.SortableItem
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base

class ChooserUpdateAction(
    val chooserItems: ChooserItems_Base,
    val items: MutableList<SortableItem<DorraRenItem, *>>,
    val categories: Map<Long, DorraRen.Category2>,
) : () -> Unit {
    override fun invoke() {
        chooserItems.withView(ChooserPhotoStyleAction(this))
    }
}
