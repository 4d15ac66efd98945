package app.configuration

import app.configuration.loading.unloading.DialogManager.DialogType
import app.metrics.MetricsResults
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode

/**
 * Contract the presenter uses to drive a configuration screen and its toolbox.
 */
interface ConfigPointView {

    /**
     * Sets the selected target for configuration.
     * @param target selected target.
     */
    fun setTarget(target: ConfigurableTarget<*>)

    /**
     * Displays a view item in the configuration view.
     * @param configurationView The view item to display.
     */
    fun applyConfigurationView(configurationView: ConfigurationViewItem)

	/**
	 * Resets the view on the configuration.
	 */
	fun reset()

	/**
	 * The current point of information to display.
	 */
	var pointOfInformation: PointOfInformation?

	/**
	 * Redraws the current state; refreshAll also refreshes each view item.
	 */
	fun refresh()

	/**
	 * Calls the refresh() function on all view items.
	 */
	fun refreshAll()

	/** Whether a toolbox or configuration change is still being processed. */
	fun isProcessing(): Boolean

    /**
     * Sets the shade category.
     * @param category the new shade category.
     */
    fun setShadeCategory(category: ShadeCategory)

    /** Selects a category in the shade category chooser. */
    fun select(category: ShadeCategory) = setShadeCategory(category)

    /**
     * Redraws the view for the given metrics.
     * @param metrics the metrics to show.
     */
    fun redraw(metrics: MetricsResults)

    fun report(metrics: MetricsResults) = redraw(metrics)

    /**
     * Sets the currently selected ids of configurations for display in the toolbox.
     * @param ids the list of ids.
     */
    fun setConfigurationIds(ids: List<Long>)

    /**
     * Sets the currently selected menu item.
     */
    fun setMenuItem(dialogType: DialogType)

    /**
     * Clears the current selection.
     */
    fun clearSelection()

    /**
     * Cancel current targeting
     */
    fun unselect()

    /**
     * Indicates whether there are some changes or not.
     */
    fun hasChanges(): Boolean

    /**
     * The auto apply mode
     */
    var autoApplyMode: AutoApplyMode

    /**
     * Whether or not auto apply is enabled
     */
    fun isAutoApplyEnabled(): Boolean

    /**
     * Set the loading state
     */
    fun setLoading(isLoading: Boolean)

    fun showToolbox(toolbox: ToolboxMode)

    fun setToolboxMode(newMode: ToolboxMode) = showToolbox(newMode)
    fun setToolbox(newMode: ToolboxMode) = showToolbox(newMode)
    fun setMode(newMode: ToolboxMode) = showToolbox(newMode)
    /**
     * Closing, hiding and mode checks all act on toolboxMode, which is null when unset.
     */
    fun closeToolbox()
    fun release()
    val toolboxMode: ToolboxMode?
    fun isToolboxClosed(vararg toIgnore: ToolboxMode?): Boolean

    /**
     * Flags decide when a mode closes by itself and whether it fills the screen.
     */
    enum class ToolboxMode(
        var closeOnFurnitureChange: Boolean,
        var closeOnInternalEmptyClic: Boolean,
        var isFullscreen: Boolean
    ) {
        /**
         * Neutral mode, used when nothing should be shown; it never closes on its own.
         */
        NO_TOOLBOX(false, false, false),
        CATALOG(false, false, true),
        CATALOG_REPLACE(false, false, true),
        CONFIGURATION(true, true, false),
        DATASHEET(true, false, true),
        POII(true, true, false),
        PROJECT_EDITION(false, false, true),
        RECAP_CART(true, false, true),
        RECAP_DIRECT_SEND(true, false, true),
        RECAP_ONLY(true, false, true),
        SETTINGS(true, false, false),
        RALRALIX_TOOLS(false, true, false),
        /**
         * The only mode that closes on both triggers and is also fullscreen.
         */
        SHADE_CATEGORY_CHOOSER(true, true, true),
        VIDEOS(true, false, true);
    }

    /**
     * All tabs IDs.
     */
    enum class ToolboxTab {
        /**
         * Tab to display all bookmarks.
         */
        BOOKMARKS,

        /**
         * Tab to display the focused configuration.
         */
        CONFIGURATION,

        /**
         * Tab to configure project options.
         */
        PROJECT,

        /**
         * Tab to configure multiple selections
         */
        MULTISELECTION,

        /**
         * Tab to display the price toggle.
         */
        PRICE_TOGGLE,
    }
}
