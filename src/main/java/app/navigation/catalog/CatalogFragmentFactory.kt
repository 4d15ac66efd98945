/*
 * Turns catalog navigation items into the fragments that show them, as the catalog's
 * FragmentStack. createFragment picks a fragment class from the item's type, and for OTHER items
 * from its display mode. It then fills the fragment's arguments with an opening mode, the target
 * placement and, where needed, the item itself. getKey builds the tag for each item from its
 * category, its display mode and the placement this factory targets.
 */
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
    listener: ItemScreen<CatalogItem>,
    managerProvider: FragmentStack.FragmentManagerProvider,
    targetedController: ScreenPlacement
) : FragmentStack<CatalogItem>( navigationIndex, listener, managerProvider, targetedController ) {

    /**
     * Each item type has its own branch. Only OTHER items go on to a choice by display mode, and a
     * display mode with no branch there throws IllegalArgumentException.
     */
    public override fun createFragment( navigationItem: CatalogItem ): Fragment
            = ( navigationItem as CatalogItem ).let { item ->
        when ( item.itemType ) {
            // Configuration items get a datasheet built by its own factory method from the item
            // and placement, so no bundle is made here.
            CatalogItem.ItemType.CONFIGURATION -> DatasheetFragment.newInstance( item, this@CatalogFragmentFactory.targetedController )
            // Here drawer mode comes from the placement's isInDrawer flag, while the branches
            // below test the placement's name instead.
            CatalogItem.ItemType.MAIN_CATEGORIES, CatalogItem.ItemType.CATEGORIES -> CatalogCategoryGridFragment().apply {
                arguments = Bundle().also { bundle ->
                    BaseFragment.putOpeningArgs( bundle, if ( this@CatalogFragmentFactory.targetedController.isInDrawer ) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, this@CatalogFragmentFactory.targetedController )
                    // The item is stored as a Serializable under CATALOG_ITEM_KEY. Catalog lists
                    // below get no item at all.
                    bundle.putSerializable( "CATALOG_ITEM_KEY", item )
                }
            }
            CatalogItem.ItemType.FURNITURES -> CatalogCategoryChildFragment().apply {
                // Drawer mode is chosen when the placement name, upper-cased, contains DRAWER. For
                // example, a name such as side_drawer becomes SIDE_DRAWER, matches, and the
                // fragment opens in DRAWER mode.
                arguments = Bundle().also { bundle ->
                    BaseFragment.putOpeningArgs( bundle, if ( this@CatalogFragmentFactory.targetedController.name.toUpperCase( Locale.getDefault() ).contains( "DRAWER" ) ) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, this@CatalogFragmentFactory.targetedController )
                    bundle.putSerializable( "CATALOG_ITEM_KEY", item )
                }
            }
            // Catalog lists get only the opening arguments, chosen by the same name test.
            CatalogItem.ItemType.CATALOGS -> CatalogListFragment().apply {
                arguments = Bundle().also { bundle ->
                    BaseFragment.putOpeningArgs( bundle, if ( this@CatalogFragmentFactory.targetedController.name.toUpperCase().contains( "DRAWER" ) ) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, this@CatalogFragmentFactory.targetedController )
                }
            }
            CatalogItem.ItemType.OTHER -> {
                when ( item.displayMode ) {
                    CatalogItem.DisplayMode.CONTACT_FORM         -> CatalogContactFormFragment().apply {
                        arguments = Bundle().also { bundle ->
                            BaseFragment.putOpeningArgs( bundle, if ( this@CatalogFragmentFactory.targetedController.name.toUpperCase( Locale.getDefault() ).contains( "DRAWER" ) ) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL, this@CatalogFragmentFactory.targetedController )
                        }
                    }
                    // Both dimension modes, plain and OPTISSIME, open the same dimensions
                    // fragment, while the two item count modes each have their own class.
                    CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS,
                    CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME -> CatalogParametricDimensionsFragment().apply {
                        // Parametric fragments take their whole bundle from newArguments, built
                        // from the item and placement, instead of from putOpeningArgs.
                        arguments = CatalogParametricBaseFragment.newArguments( item, this@CatalogFragmentFactory.targetedController )
                    }
                    CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT -> CatalogParametricItemCountFragment().apply {
                        arguments = CatalogParametricBaseFragment.newArguments( item, this@CatalogFragmentFactory.targetedController )
                    }
                    CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME -> CatalogParametricItemCountOptissimeFragment().apply {
                        arguments = CatalogParametricBaseFragment.newArguments( item, this@CatalogFragmentFactory.targetedController )
                    }
                    else -> throw IllegalArgumentException( "Unsupported display mode : ${item.displayMode}" )
                }
            }
        }
    }

    /**
     * The tag reads NavigationFragmentTag_, then the category id, display mode and placement name,
     * joined by underscores. For example, category 42, mode CONTACT_FORM and a placement named
     * main give NavigationFragmentTag_42_CONTACT_FORM_main. An item without a category uses -1 as
     * its id, and the item type is never part of the tag.
     */
    override public fun getKey( navigationItem: CatalogItem ): String = StringBuilder()
            .append( "NavigationFragmentTag_" )
            .append( ( navigationItem as CatalogItem ).category?.id() ?: -1L )
            .append( "_" )
            .append( navigationItem.displayMode.name )
            .append( "_" )
            .append( targetedController.name )
            .toString()
}
