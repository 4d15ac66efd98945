package app.navigation.catalog

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.controller.ItemScreen
import app.controller.NavigationScreen.ScreenPlacement
import app.navigation.FragmentStack
import app.navigation.FragmentStack.StackItem
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.CatalogListFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogCategoryGridFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricBaseFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountOptissimeFragment
import com.talrerel.osmose.android.activities.fragments.datasheet.DatasheetFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.server.Category
import java.util.Locale

/**
 * Can build fragments suited for the catalog's navigation items.
 */
class CatalogFragmentFactory(
    navigationIndex: Int,
    listener: ItemScreen<*>,
    managerProvider: FragmentStack.FragmentManagerProvider,
    targetedController: ScreenPlacement
) : FragmentStack( navigationIndex, listener, managerProvider, targetedController ) {

    /**
     * Any item that is not a CatalogItem fails the cast with ClassCastException. A CATEGORY item
     * whose display mode is not handled below throws IllegalArgumentException.
     */
    public override fun createFragment( navigationItem: StackItem ): Fragment
            = ( navigationItem as CatalogItem ).let { item ->
        when ( item.itemType ) {
            CatalogItem.ItemType.DATASHEET -> DatasheetFragment.newInstance( item, targetedController )
            // The grid decides drawer mode from the placement's isInDrawer flag. The other
            // branches decide it by checking whether the placement name contains "DRAWER".
            CatalogItem.ItemType.CATEGORY_GRID, CatalogItem.ItemType.SUB_CATEGORY_GRID -> CatalogCategoryGridFragment().apply {
                arguments = Bundle().also { bundle ->
                    BaseFragment.putOpeningArgs( bundle, if ( targetedController.isInDrawer ) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, targetedController )
                    // The item is stored under "CATALOG_ITEM_KEY", so the receiving fragment has
                    // to read that same key.
                    bundle.putSerializable( "CATALOG_ITEM_KEY", item )
                }
            }
            CatalogItem.ItemType.CHILD_CATEGORY_LIST -> CatalogCategoryChildFragment().apply {
                arguments = Bundle().also { bundle ->
                    BaseFragment.putOpeningArgs( bundle, if ( targetedController.name.toUpperCase( Locale.getDefault() ).contains( "DRAWER" ) ) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, targetedController )
                    bundle.putSerializable( "CATALOG_ITEM_KEY", item )
                }
            }
            // Only the opening arguments are passed here. The catalog item is not put in the
            // bundle.
            CatalogItem.ItemType.VALUE_LIST -> CatalogListFragment().apply {
                arguments = Bundle().also { bundle ->
                    BaseFragment.putOpeningArgs( bundle, if ( targetedController.name.toUpperCase().contains( "DRAWER" ) ) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, targetedController )
                }
            }
            // For categories, the display mode picks which fragment is used.
            CatalogItem.ItemType.CATEGORY -> {
                when ( item.displayMode ) {
                    Category.DisplayMode.CONTACT_FORM           -> CatalogContactFormFragment().apply {
                        arguments = Bundle().also { bundle ->
                            BaseFragment.putOpeningArgs( bundle, if ( targetedController.name.toUpperCase( Locale.getDefault() ).contains( "DRAWER" ) ) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, targetedController )
                        }
                    }
                    // Both dimension modes share one fragment. The item and placement go in
                    // through the shared parametric arguments.
                    Category.DisplayMode.DIMENSIONS,
                    Category.DisplayMode.DIMENSIONS_AUTOCONFIG  -> CatalogParametricDimensionsFragment().apply {
                        arguments = CatalogParametricBaseFragment.newArguments( item, targetedController )
                    }
                    Category.DisplayMode.ITEM_COUNT             -> CatalogParametricItemCountFragment().apply {
                        arguments = CatalogParametricBaseFragment.newArguments( item, targetedController )
                    }
                    Category.DisplayMode.ITEM_COUNT_AUTOCONFIG  -> CatalogParametricItemCountOptissimeFragment().apply {
                        arguments = CatalogParametricBaseFragment.newArguments( item, targetedController )
                    }
                    else -> throw IllegalArgumentException( "Unsupported display mode : ${item.displayMode}" )
                }
            }
        }
    }

    /**
     * This builds the fragment tag. For example, an item with no category, display mode GRID and
     * placement MAIN gives "NavigationFragmentTag_-1_GRID_MAIN". Items that match on all three
     * parts share a tag.
     */
    override public fun getKey( navigationItem: StackItem ): String = StringBuilder()
            .append( "NavigationFragmentTag_" )
            .append( ( navigationItem as CatalogItem ).category?.id() ?: -1L )
            .append( "_" )
            .append( navigationItem.displayMode.name )
            .append( "_" )
            .append( targetedController.name )
            .toString()
}
