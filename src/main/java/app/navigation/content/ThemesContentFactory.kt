/*
 * Builds the fragment for theme content navigation items. The supported modes all open the themes
 * items chooser, with the item in its arguments. Tags come from ContentFragmentFactory.getKey.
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
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItemsThemes

class ThemesContentFactory(
    navigationIndex: Int,
    listener: ItemScreen<ContentNavigationItem>,
    managerProvider: FragmentManagerProvider,
    targetedController: ScreenPlacement
) : ContentFragmentFactory(
    navigationIndex, listener, managerProvider, targetedController
) {

    override fun createFragment(navigationItem: ContentNavigationItem): Fragment {
        val contentItem = navigationItem as ContentNavigationItem
        // Only the three item modes are accepted. CATEGORIES_OF_SECTION and CONFIGURABLE_TARGETS
        // throw IllegalArgumentException, so themes have no category level.
        return when (contentItem.displayMode) {
            ALL_ITEMS_WITH_SECTIONS, ITEMS_OF_CATEGORY, SPRINGBOARD_ITEMS -> ChooserItemsThemes().apply {
                // The bundle holds only the navigation item, written through
                // Chooser_Base.putNavigationItem.
                arguments = Bundle().also { Chooser_Base.putNavigationItem(it, contentItem) }
            }

            else -> throw IllegalArgumentException("Unsupported content type : ${contentItem.displayMode}")
        }
    }
}
