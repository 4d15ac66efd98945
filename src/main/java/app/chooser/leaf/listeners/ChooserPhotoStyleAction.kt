/*
 * Adds an extra content item to the update's list when centered display is on and the list is not
 * empty. It then picks a photo style and hands the adapter the items to show.
 */
package app.chooser.leaf.listeners

import app.common.ScalePolicy
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

class ChooserPhotoStyleAction(
    private val update: ChooserUpdateAction,
) : Function1<Chooser_Base.ChooserViewHolder, Unit> {
    override fun invoke(holder: Chooser_Base.ChooserViewHolder) {
        val chooserItems = update.chooserItems
        // Stops without changing anything if the adapter or the controller is missing.
        val adapter = chooserItems.adapter ?: return
        val controller = chooserItems.chooserController ?: return
        // The extra item goes only into a non-empty list, so an empty list stays empty. It is
        // appended to update.items in place.
        if (chooserItems.displayCenteredLazy && update.items.isNotEmpty()) {
            adapter
                .DorraRenContentItem(true, chooserItems.backButtonSizeLazy, chooserItems.isHorizontal)
                .let(update.items::add)
        }

        val configuration = controller.searchState!!.configuration!!
        // With categories present, the style comes from the first category's shade category, then
        // the configuration's catalog shade style, then FIT_CENTER. With none, it is created from
        // the furniture catalog. Both assertions throw if the search state or configuration is
        // missing.
        val style =
            if (update.categories.isNotEmpty()) {
                update.categories.values.first()
                    .shadeCategory
                    ?.photoStyle(true)
                    ?: configuration.catalog()?.shadesPhotoStyle()
                    ?: ScalePolicy.FIT_CENTER
            } else {
                chooserItems.createDescriptor(configuration.furniture().catalog())
            }
        adapter.photoStyle = style
        adapter.setItemsAsync(update.items)
    }
}
