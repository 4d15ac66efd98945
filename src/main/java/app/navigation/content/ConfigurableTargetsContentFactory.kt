/*
 * Builds the configurable targets chooser for content navigation items, storing the item in the
 * fragment's arguments. Tags come from ContentFragmentFactory.getKey.
 */
package app.navigation.content

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.controller.ItemScreen
import app.controller.NavigationScreen.ScreenPlacement
import app.navigation.FragmentStack.FragmentManagerProvider
import app.navigation.FragmentStack.StackItem
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

class ConfigurableTargetsContentFactory(
        navigationIndex: Int,
        listener: ItemScreen<ContentNavigationItem>,
        managerProvider: FragmentManagerProvider,
        targetedController: ScreenPlacement
) : ContentFragmentFactory(
        navigationIndex, listener, managerProvider, targetedController
) {
    /**
     * No display mode is checked: every item, whatever its mode, gets a
     * ChooserConfigurableTargets, so this never throws for an unsupported mode.
     */
    public override fun createFragment( navigationItem: ContentNavigationItem ): Fragment
        = ChooserConfigurableTargets().apply {
        arguments = Bundle().also { Chooser_Base.putNavigationItem( it, navigationItem as ContentNavigationItem ) }
    }
}
