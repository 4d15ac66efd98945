/*
 * Builds the fragments for shade content navigation items. It opens an items chooser for item
 * display modes and a category chooser for sections of categories, each with the item stored in
 * its arguments. Tags come from ContentFragmentFactory.getKey.
 */
package app.navigation.content

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.controller.ItemScreen
import app.controller.NavigationScreen.ScreenPlacement
import app.navigation.FragmentStack.FragmentManagerProvider
import app.navigation.FragmentStack.StackItem
import app.navigation.content.ContentNavigationItem.DisplayMode.*
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.categories.ChooserCategoryShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsShades

class ShadesContentFactory(
    navigationIndex: Int,
    listener: ItemScreen<ContentNavigationItem>,
    managerProvider: FragmentManagerProvider,
    targetedController: ScreenPlacement
) : ContentFragmentFactory(
    navigationIndex, listener, managerProvider, targetedController
) {
    public override fun createFragment( navigationItem: ContentNavigationItem ): Fragment {
        val contentItem = navigationItem as ContentNavigationItem
        // Of the five display modes, only CONFIGURABLE_TARGETS reaches else and throws
        // IllegalArgumentException.
        return when ( contentItem.displayMode ) {
            // The three item modes share one chooser, which receives the item's mode through the
            // same bundle.
            ALL_ITEMS_WITH_SECTIONS,
            ITEMS_OF_CATEGORY,
            SPRINGBOARD_ITEMS -> ChooserItemsShades().apply {
                arguments = Bundle().also { Chooser_Base.putNavigationItem( it, contentItem ) }
            }
            // An item built from a category with subcategories gets this mode, so it lists those
            // categories instead of items.
            CATEGORIES_OF_SECTION -> ChooserCategoryShades().apply {
                arguments = Bundle().also { Chooser_Base.putNavigationItem( it, contentItem ) }
            }
            else -> throw IllegalArgumentException( "Unsupported content type : ${contentItem.displayMode}" )
        }
    }
}
