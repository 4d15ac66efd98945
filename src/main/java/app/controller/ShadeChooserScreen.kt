package app.controller

import androidx.fragment.app.FragmentManager
import app.listener.ItemChangeListener
import app.listener.DorraRenListener
import app.navigation.content.ContentNavigationItem
import app.dorraren.DorraRen
import app.controller2.AppController
import app.cart.adapter.SearchAdapter.SearchListener
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.DorraRenItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import java.io.Serializable
import java.math.BigDecimal

/**
 * Shade chooser screen that also listens to part choosers, item changes and search events.
 */
interface ShadeChooserScreen : SearchScreen<ContentNavigationItem, ShadeChooserScreen.ShadeChooserAction>, DorraRenListener, ItemChangeListener, SearchListener {
    /** All possible actions. */
    enum class ShadeChooserAction { BACK, SEARCH }

    /** State of a shade chooser/selection. */
    class ShadeSearchFlags : Serializable {
        /**
         * These flags are Serializable, so the state can be written out along with the search
         * state.
         */
        var isVisible = false
        var isEnabled = false
        var isOpen = false
        var isDirty = false
    }

    /** Shade search state. */
    class ShadeSearchState : SearchScreen.SearchStateHolder<ContentNavigationItem, ShadeChooserAction, Search<*>>() {
        /** Selected part. */
        var selectedShade: DorraRen.PartLoadingInfo? = null

        /** Current configuration. */
        var configuration: Configuration? = null

        /** Base current price. */
        var price: BigDecimal? = null

        /** Part search flags. */
        val flags = ShadeSearchFlags()

        /** Search query. */
        var searchText: String? = null

        /** Search query. */
        var searchQuery: String? = null

        /** Part type filter. */
        var filter: String? = null

        /** Filtered parts. */
        var isFiltered: Boolean = false

        /** Expand shades. */
        var isExpanded: Boolean = false

        /** Loading session. */
        var isLoaded = false

        /** View can be selected. */
        var isSelectable: Boolean = false

        /** Part options. */
        var options: Collection<Optionable> = emptyList()

        /** Sections to display. */
        var items: MutableList<DorraRen.Section> = mutableListOf()

        /** All sections to display, mapped by their category. */
        var itemsByCategory: MutableMap<Long, List<DorraRen.Section>> = mutableMapOf()

        /** Search items. */
        var searchItems = mutableListOf<SearchItem>()

        // region SearchStateHolder --------------------------------------------------------------------------------------

        override fun createSearch(): Search<*> {
            // Returns a search subclass with no overrides in this code, in place of a real shade
            // search.
            return EmptyShadeSearch()
        }

        // endregion

         /** Get shade search instance. */
        val shadeSearch: ShadeSearch?
            get() = selectedShade?.let { s ->
                AppController.getApiClient().sceneController().getShadeSearch(s)
            }

        /** Check if search is active. */
        val isSearchActive: Boolean
            get() = flags.isVisible && shadeSearch?.isActive == true

        /**
         * Empty shade search.
         */
        class EmptyShadeSearch : Search<Field<*>>()
    }

    /** All parts groups. */
    val shades: List<DorraRen.PartGroup>

    /** Current configuration. */
    val selectedShade: DorraRen.PartLoadingInfo?

    /** Shade search context. */
    val searchState: ShadeSearchState?

    // region --------------------------------------------------------------------------------------------------------------

    /**
     * Get items.
     */
    fun getItems(part: Long?, refresh: Boolean): List<DorraRen.Section>

    /**
     * Enable screen.
     */
    fun setEnabled(status: Boolean)

    /**
     * Selected configuration.
     */
    fun setData(data: Any?)

    /**
     * Show parts selection, no loading to do.
     */
    fun showProgress()

    /**
     * Show shades fragment.
     */
    fun openFragment(id: Int, manager: FragmentManager, expanded: Boolean)

    /**
     * Hide shades.
     */
    fun hideShades()

    /**
     * Set selected tab.
     */
    fun setSelectedTab(category: Int)

    /**
     * Get current tab.
     */
    fun getCurrentTab(): Int

    /**
     * Update screen title.
     */
    fun setTitle(title: String?)

    /**
     * Show the selected group's guidance; null clears it.
     */
    fun setGuidance(guidance: String?)

    /**
     * Set configuration the shades are attached to.
     */
    fun setSelectedShade(info: DorraRen.PartLoadingInfo?)

    /**
     * Screen is waiting for shades.
     */
    fun hasShades(): Boolean

    /** Parts to choose. */
    val partChoosers: List<DorraRenItem>

    /** Registers [listener] for the chooser's events (search, text input, item screens). */
    fun addListener(listener: Any)

    fun removeListener(listener: Any)

    /** Prepares the chooser's navigation when it opens. */
    fun onOpened()

    /** On search sequence closed. */
    fun onSearchClosed()

    /** Clear results. */
    fun clearResults()

    /** Told when every accessory of the shown configuration was cleared; nothing to do by default. */
    fun clearAccessories() {}

    /** Told when the chooser's list took new items; nothing to do by default. */
    fun onDataChanged() {}

    /** On search sequence opened. */
    fun onSearchOpened()

    // endregion
}
