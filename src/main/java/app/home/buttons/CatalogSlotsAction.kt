/*
 * Fills the home screen's two fragment slots from the home controller's state. Slot 0 gets a
 * catalog fragment chosen by the primary binding type. Slot 1 gets a single-category catalog or a
 * slide grid, chosen by the secondary binding type. Every fragment is padded by the taller
 * navigation button, and each one is placed through the fragment's inTransaction with a
 * FragmentAddAction. The controller must already hold a state, and the buttons should be laid out
 * so their heights are not 0.
 */
package app.home.buttons

import android.os.Bundle
import app.controller.HomeScreen.BindingType
import app.controller.NavigationScreen
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import unnamed.FragmentAddAction

internal class CatalogSlotsAction(
    private val fragment: HomeFragment
) : (HomeViewBinding) -> Unit {

    override fun invoke(binding: HomeViewBinding) {
        // This is the taller of the two button heights, so heights of 120 and 96 give 120. The
        // same value pads every fragment added below.
        val padding = binding.buttons.maxButtonHeight
        // The controller and its state must both be non-null here, or the !! throws before
        // anything is added.
        val homeSlideState = fragment.homeController!!.state!!

        // Set Main Button action
        val primarySlideState = homeSlideState.bindingState
        // The catalog, company and category may each be null. Each branch below asserts only the
        // values it uses.
        val primaryCatalog = primarySlideState.catalog
        val primaryContext = primarySlideState.company
        val primaryCategory = primarySlideState.category

        // Reads the same primary binding state again through the controller. Binding types not
        // listed add nothing to slot 0.
        when (fragment.homeController!!.state!!.bindingState.bindingType) {
            // Shows one category opened in home-menu mode, so the primary category must be set.
            BindingType.BOUND_CATEGORY -> fragment.inTransaction(
                FragmentAddAction(
                    0,
                    CatalogFragment.newInstance(
                        padding,
                        NavigationScreen.ScreenPlacement.CATALOG_IN_HOME_PRIMARY,
                        false,
                        CatalogItem.Companion.createForCategory(
                            binding.context,
                            null,
                            primaryCategory!!,
                            CatalogItem.OpenMode.HOME_MENU
                        )
                    )
                )
            )

            // Lists all catalogs and needs none of the primary values.
            BindingType.CATALOGS -> fragment.inTransaction(
                FragmentAddAction(
                    0,
                    CatalogFragment.newInstance(
                        padding,
                        NavigationScreen.ScreenPlacement.CATALOG_IN_HOME_PRIMARY,
                        false,
                        CatalogItem(CatalogItem.DisplayMode.CATALOGS)
                    )
                )
            )

            // Shows the direct children of the primary catalog within the company context, so both
            // must be set.
            BindingType.MAIN_CATEGORIES -> fragment.inTransaction(
                FragmentAddAction(
                    0,
                    CatalogFragment.newInstance(
                        padding,
                        NavigationScreen.ScreenPlacement.CATALOG_IN_HOME_PRIMARY,
                        false,
                        CatalogItem(
                            CatalogItem.DisplayMode.DIRECT_CHILDREN,
                            primaryCatalog!!,
                            primaryContext!!
                        )
                    )
                )
            )

            // Shows a springboard for the catalog and company, which must be set. The category is
            // passed as it is and may be null.
            BindingType.SPRINGBOARD -> fragment.inTransaction(
                FragmentAddAction(
                    0,
                    CatalogFragment.newInstance(
                        padding,
                        NavigationScreen.ScreenPlacement.CATALOG_IN_HOME_PRIMARY,
                        false,
                        CatalogItem(
                            CatalogItem.DisplayMode.SPRINGBOARD,
                            primaryCatalog!!,
                            primaryContext!!,
                            primaryCategory
                        )
                    )
                )
            )

            else -> Unit
        }

        // Set Secondary Button action
        val slides = homeSlideState.secondaryBindingState

        // Fills the secondary slot at index 1. Any other binding type leaves it empty.
        when (slides.bindingType) {
            // Only one category to display
            BindingType.BOUND_CATEGORY ->
                fragment.inTransaction(
                    FragmentAddAction(
                        1,
                        CatalogFragment.newInstance(
                            padding,
                            NavigationScreen.ScreenPlacement.CATALOG_IN_HOME_SECONDARY,
                            false,
                            CatalogItem.Companion.createForCategory(
                                binding.context,
                                null,
                                slides.category!!,
                                CatalogItem.OpenMode.HOME_MENU
                            )
                        )
                    )
                )

            // Adds a grid of home slides and hands it the padding in its arguments bundle.
            BindingType.SLIDES ->
                fragment.inTransaction(
                    FragmentAddAction(
                        1,
                        HomeSlideGridFragment().apply {
                            arguments = Bundle().apply {
                                putInt("HOME_SLIDES_PADDING_TAG", padding)
                            }
                        }
                    )
                )

            else -> Unit
        }
    }
}
