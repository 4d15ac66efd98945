package app.view

import app.configuration.ConfigPoint
import app.configuration.ConfigPointView
import app.metrics.MetricsResults
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import java.io.File

/**
 * @brief Actions on the UI showing configuration.
 */
interface ConfigurationView {

    /**
     * How a view element is shown: visible but inactive, visible and active, or not shown.
     */
    enum class VisibilityState {
        DISABLED,
        ENABLED,
        HIDDEN
    }

    /**
     * Tab selectable in the configuration screen; NONE means no tab is selected.
     */
    enum class ConfigurationTab {
        CART,
        DIRECT_SEND,
        NONE
    }

    //region init

    /**
     * Show the whole user interface for configuration.
     * @param configuration The configuration being shown.
     */
    fun showConfiguration(configuration: Configuration)

    /**
     * Reload the user interface.
     */
    fun reloadConfiguration()

    //endregion

    /**
     * User interface's top banner.
     */
    fun updateBanner(
        visibilityState: VisibilityState,
        vip: Boolean,
        recap: TopBannerRecap
    )

    /**
     * Ask for the user interface to be dismissed.
     */
    fun dismissAll()

    /**
     * Ask for the user interface's CTA configuration menu to be refreshed.
     */
    fun refresh()

    //region samples

    /**
     * Display the given choice tabs.
     * @param choiceTabs The tabs to display.
     * @param shouldTabsBeDisplayedInLine true to display tabs in line.
     */
    fun showChoices(
        choiceTabs: List<ConfigPointView.ToolboxTab?>,
        shouldTabsBeDisplayedInLine: Boolean
    )

    //endregion

    //region menu

    fun showAccessoryChoice(configPoint: ConfigPoint)

    //endregion

    /**
     * Show the user interface details.
     */
    fun showDetails()

    //region Warnings

    fun showWarnings()

    /**
     * Hide the warnings.
     */
    fun hideWarnings()

    //endregion

    /**
     * Show the user interface summary.
     */
    fun showSummary()

    /**
     * Hide the user interface details.
     */
    fun hideDetails()

    /**
     * Hide the user interface summary.
     */
    fun hideSummary()

    /**
     * Ask for configuration menu to be hidden.
     */
    fun hideMenu()

    /**
     * Ask for configuration menu to be shown.
     */
    fun showMenu()

    //region welcome

    fun showWelcome()
    /**
     * Hides the welcome view shown by showWelcome.
     */
    fun hideWelcome()

    //endregion

    //region empty

    fun showEmptyState()
    /**
     * Hides the empty-state view shown by showEmptyState.
     */
    fun hideEmptyState()

    //endregion

    //region Information/help

    /**
     * Display the datasheet of a product from the given File.
     * @param dataSheetFile the file for the datasheet. Can be null.
     */
    fun showDatasheet(dataSheetFile: File?)

    //endregion

    val isEditing: Boolean

    /**
     * Shows the given category of the configuration.
     */
    fun showCategory(configuration: Configuration, category: Category)

    //region recap

    fun showRecap(metricsResults: MetricsResults)

    //endregion

    /**
     * Displays the given point of information.
     */
    fun showPointOfInformation(pointOfInformation: PointOfInformation)

    /**
     * Selects the given tab; NONE deselects all tabs.
     */
    fun setTab(configurationTab: ConfigurationTab)

    //region cart

    /**
     * Display the cart badge.
     */
    fun showCartBadge()

    /**
     * Hides the cart badge shown by showCartBadge.
     */
    fun hideCartBadge()

    /**
     * Shows or hides the cart as a whole.
     */
    fun setCartVisible(isVisible: Boolean)

    /**
     * Ask for the pricing presentation view to be shown.
     */
    fun showPricing()

    /**
     * Ask for cart-related elements to be shown.
     */
    fun showPriceRecap()

    //endregion

    fun setBusy(isBusy: Boolean)

    /**
     * Whether there are pending changes.
     * @return true if there are pending changes, false otherwise.
     */
    fun hasPendingChanges(): Boolean

    /**
     * Displays a chooser listing the categories of the configuration.
     */
    fun showCategoryChooser(viewConfigurationViewCategoryChooser: ConfigurationViewCategoryChooser)

    /**
     * Ask for the full configuration to be shown.
     */
    fun showConfigurationOptions(configuration: Configuration)

    /**
     * Ask for the full configuration to be hidden.
     */
    fun hideConfigurationOptions(configuration: Configuration)

    /**
     * Handle selection of the given tab.
     * @param configurationTab tab to handle selection for.
     */
    fun handleTabAction(configurationTab: ConfigurationTab)

    //region toolbox panels (opened and closed by the configurator's presenter)

    /** @return true if this view took the dismiss (closed something of its own). */
    fun consumeDismiss(): Boolean

    /** @return true if this view took a dismiss coming from outside the toolbox. */
    fun consumeExternalDismiss(): Boolean

    /** Show the catalogue, opened on the collection of [configuration] and on [category] when given. */
    fun showCatalog(configuration: Configuration?, category: Category?)

    fun hideCatalog()

    /** Show the collection of [configuration]. */
    fun showCollection(configuration: Configuration)

    fun hideCollection()

    /** Show the choices of [configPoint]. */
    fun showConfigPoint(configPoint: ConfigPoint)

    /** @param sameToolbox true when the config point toolbox opens again right away. */
    fun hideConfigPoint(sameToolbox: Boolean)

    /** Show the configuration panel of [configuration]. */
    fun showConfigurationPanel(configuration: Configuration)

    fun hideConfigurationPanel()

    fun hidePointOfInformation()

    fun showToolPanel()

    fun hideToolPanel()

    /** Show the order panel of [configurationTab]. */
    fun showOrderPanel(configurationTab: ConfigurationTab)

    fun hideOrderPanel(configurationTab: ConfigurationTab)

    fun showOptionsPanel()

    fun hideOptionsPanel()

    fun showOverlay()

    fun hideOverlay()

    /** Show the shade category chooser [chooser]. */
    fun showShadeCategoryChooser(chooser: ConfigurationViewCategoryChooser)

    fun hideShadeCategoryChooser()

    /** Show the videos of [configuration]. */
    fun showVideos(configuration: Configuration)

    fun hideVideos()

    //endregion
}
