/*
 * Builds the fragment for accessories content navigation items. Every supported display mode opens
 * the same accessories items chooser, with the item stored in its arguments. Tags come from
 * ContentFragmentFactory.getKey.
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
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsAccessories

/**
 * Builds the accessories content fragments.
 */
class AccessoriesContentFactory(
    navigationIndex: Int,
    listener: ItemScreen<ContentNavigationItem>,
    managerProvider: FragmentManagerProvider,
    targetedController: ScreenPlacement
): ContentFragmentFactory( navigationIndex, listener, managerProvider, targetedController ) {
    public override fun createFragment( navigationItem: ContentNavigationItem ): Fragment {
        val contentItem = navigationItem as ContentNavigationItem
        // ALL_ITEMS_WITH_SECTIONS, ITEMS_OF_CATEGORY and SPRINGBOARD_ITEMS are accepted.
        // CATEGORIES_OF_SECTION and CONFIGURABLE_TARGETS fall to else and throw
        // IllegalArgumentException.
        return when ( contentItem.displayMode ) {
            ALL_ITEMS_WITH_SECTIONS, ITEMS_OF_CATEGORY, SPRINGBOARD_ITEMS ->
                ChooserItemsAccessories().apply {
                    // The bundle holds only the navigation item, written through
                    // Chooser_Base.putNavigationItem.
                    arguments = Bundle().also { Chooser_Base.putNavigationItem( it, contentItem ) }
                }
            else -> throw IllegalArgumentException( "Unsupported content type : ${contentItem.displayMode}" )
        }
    }
}
