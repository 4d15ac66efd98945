package app.catalog.view

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.configuration.view.ConfigurationPresenter
import app.controller.SearchScreen
import app.listener.FurnitureActionListener
import app.listener.FurnitureMoveListener
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category

/**
 * Catalog displaying.
 */
interface CatalogView :
    SearchScreen<CatalogItem, CatalogView.CatalogAction>,
    FurnitureMoveListener,
    FurnitureActionListener {
    //--------------------------------------------------------------------------
    //region Public
    //--------------------------------------------------------------------------

    /**
     * Push an item inside this catalog view.
     */
    fun showItem(item: CatalogItem)

    /**
     * Return the header inside this view.
     * @return The catalog header view.
     */
    fun getHeader(): CatalogHeaderView?

    fun openItem(item: CatalogItem)

    val isLoading: Boolean

    /** Current entity displayed in this catalog. */
    val itemState: CatalogItemState?

    fun showCategory(item: CatalogItem, category: Category)

    /**
     * Narrowed to FurnitureSearchState so searches made here are furniture searches.
     */
    val searchState: FurnitureSearchState

    /**
     * Pushes a catalog as item.
     */
    fun showCatalog(catalog: Catalog)

    /** @return `true` if search UI button is displayed. */
    fun isSearchVisible(): Boolean

    /** @return The [ConfigurationPresenter] associated to this view. */
    val configurationPresenter: ConfigurationPresenter

    /**
     * Parametric values to apply when an item of this catalog is configured.
     */
    fun parametricInformation(): ParametricInformation?

    /** The [CatalogItem] display mode. */
    val displayMode: CatalogDisplayMode

    /** Registers a view (fragment) that follows this catalog; the screen implementation holds it. */
    fun addListener(listener: Any)

    fun removeListener(listener: Any)

    /** Set when a parametric item is opened with a configuration already; kept in [searchState]. */
    var isParametricChanged: Boolean
        get() = searchState.parametricChanged
        set(value) {
            searchState.parametricChanged = value
        }

    /** Shows the top item of the catalog again, e.g. after its configuration changed. */
    fun refreshCurrent()

    /** Gives the catalog the container and fragment manager its item fragments are shown in. */
    fun openContainer(containerId: Int, mode: BaseFragment.OpeningMode, fragmentManager: FragmentManager?)

    /**
     * State used in [SearchScreen] methods.
     */
    class FurnitureSearchState : SearchScreen.SearchStateHolder<CatalogItem, CatalogAction, FurnitureSearch>() {
        /**
         * Starts false; the setter decides when search is enabled.
         */
        var enabled: Boolean = false

        /** See [CatalogView.isParametricChanged]. */
        var parametricChanged: Boolean = false

        /** Whether the catalog's search panel uses its simple layout (set when its bottom bar is created). */
        var isSimpleMode = false

        /**
         * Each call builds a new FurnitureSearch for the search screen.
         */
        override fun createSearch(): FurnitureSearch {
            return FurnitureSearch()
        }
    }

    /** The different ways to display a [CatalogItem]. */
    enum class CatalogDisplayMode(
        private val displayBackButton: Boolean,
        private val displaySearchButton: Boolean,
        private val displaySeeAllButton: Boolean
    ) {
        /**
         * Drawer mode shows the back, search and see-all buttons; each flag is still ANDed with
         * its runtime check.
         */
        DRAWER(true, true, true),
        FULLSCREEN(false, true, true),
        /**
         * Home mode hides all three buttons, so displaySearchButton and displaySeeAllButton always
         * return false.
         */
        HOME(false, false, false),
        VISUALIZATION(true, true, true);

        /**
         * @return `true` if the search button should be displayed.
         */
        fun displaySearchButton(context: Context, currentItem: CatalogItem): Boolean {
            // Search results keep the search button even when the resource hides search in the
            // catalog.
            val displaySearchResults = currentItem.displayMode == CatalogItem.DisplayMode.SEARCH_RESULTS
            val showSearchInCatalog: Boolean = !context.resources.getBoolean(R.bool.hide_search_in_catalog)
            // Example: FULLSCREEN with hide_search_in_catalog true shows the button only while the
            // current item displays search results.
            return this.displaySearchButton
                    && (showSearchInCatalog || displaySearchResults)
        }

        /**
         * Both the mode flag and the enable_category_see_all_button resource must be true.
         */
        fun displaySeeAllButton(context: Context): Boolean {
            return (this.displaySeeAllButton
                    && context.resources.getBoolean(R.bool.enable_category_see_all_button))
        }

        fun getDisplayBackButton(): Boolean {
            return displayBackButton
        }

        /** The names the category screens use for the drawer and home modes. */
        companion object {
            @JvmField
            val INDRAWER = DRAWER
            @JvmField
            val INHOME = HOME
        }
    }


    /**
     * Accepted actions / entered by the user.
     */
    enum class CatalogAction {
        BACK,
        SEARCH,
        SEE_ALL
    }

    //endregion
}
