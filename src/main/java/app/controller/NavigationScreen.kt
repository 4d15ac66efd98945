package app.controller

import android.os.Bundle
import app.drawer.BaseActivity

/**
 * Lifecycle and state hooks shared by every navigation screen.
 */
interface NavigationScreen {

    /** Screen types. */
    enum class ScreenType {
        /**
         * Controller kinds. Several placements in ScreenPlacement can map to one of these.
         */
        ALBUM,
        BARCODES,
        BOOKMARKS,
        CART,
        CATALOG,
        CHOOSER_ACCESSORIES,
        CHOOSER_SHADES,
        CHOOSER_TARGETS,
        CHOOSER_THEMES,
        DATASHEET,
        MULTI_CATALOG,
        RECAP,
        HOME,
        PROJECTS,
        SENDER,
        SETTINGS,
        VISUALIZATION,
    }

    /** Kind of screens to deal with. */
    enum class ScreenPlacement constructor(private val controllerKey: ScreenType, val isInDrawer: Boolean) {
        /**
         * Each placement names its controller type and whether it lives in the drawer.
         */
        ALBUM(ScreenType.ALBUM, false),
        BARCODES(ScreenType.BARCODES, false),
        BOOKMARKS_IN_ACTIVITY(ScreenType.BOOKMARKS, false),
        BOOKMARKS_IN_DRAWER(ScreenType.BOOKMARKS, true),
        /**
         * This bookmarks placement maps to the CATALOG controller, not BOOKMARKS.
         */
        BOOKMARKS_IN_VISUALIZATION(ScreenType.CATALOG, false),
        CART_IN_ACTIVITY(ScreenType.CART, false),
        CATALOG_IN_ACTIVITY(ScreenType.CATALOG, false),
        CATALOG_IN_DRAWER(ScreenType.CATALOG, true),
        /**
         * Only placements built with true report isInDrawer.
         */
        CATALOG_SEARCH_IN_DRAWER(ScreenType.CATALOG, true),
        CATALOG_IN_HOME_PRIMARY(ScreenType.CATALOG, false),
        CATALOG_IN_HOME_SECONDARY(ScreenType.CATALOG, false),
        CATALOG_IN_VISUALIZATION(ScreenType.CATALOG, false),
        CATALOG_DATASHEET_IN_VISUALIZATION(ScreenType.CATALOG, false),
        CATALOG_REPLACEMENT_IN_VISUALIZATION(ScreenType.CATALOG, false),
        COLLECTION_IN_VISUALIZATION(ScreenType.CATALOG, false),
        CHOOSER_ACCESSORIES(ScreenType.CHOOSER_ACCESSORIES, false),
        CHOOSER_SHADES(ScreenType.CHOOSER_SHADES, false),
        CHOOSER_TARGETS(ScreenType.CHOOSER_TARGETS, false),
        CHOOSER_THEMES(ScreenType.CHOOSER_THEMES, false),
        DATASHEET_IN_ACTIVITY(ScreenType.DATASHEET, false),
        DATASHEET_IN_DRAWER(ScreenType.DATASHEET, true),
        DATASHEET_SEARCH_IN_DRAWER(ScreenType.DATASHEET, true),
        DATASHEET_IN_VISUALIZATION(ScreenType.DATASHEET, false),
        DATASHEET_REPLACEMENT_IN_VISUALIZATION(ScreenType.DATASHEET, false),
        /**
         * Multi-catalog placements in visualization all share the MULTI_CATALOG controller.
         */
        MULTI_CATALOG_DATASHEET_IN_VISUALIZATION(ScreenType.MULTI_CATALOG, false),
        MULTI_CATALOG_IN_VISUALIZATION(ScreenType.MULTI_CATALOG, false),
        MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION(ScreenType.MULTI_CATALOG, false),
        RECAP_CART(ScreenType.RECAP, false),
        RECAP_ONLY(ScreenType.RECAP, false),
        RECAP_PROJECT(ScreenType.RECAP, false),
        RECAP_SEND(ScreenType.RECAP, false),
        HOME(ScreenType.HOME, false),
        PROJECTS_IN_ACTIVITY(ScreenType.PROJECTS, false),
        PROJECTS_IN_DRAWER(ScreenType.PROJECTS, true),
        SENDER_IN_ACTIVITY(ScreenType.SENDER, false),
        SETTINGS_IN_ACTIVITY(ScreenType.SETTINGS, false),
        SETTINGS_IN_VISUALIZATION(ScreenType.SETTINGS, false),
        VISUALIZATION(ScreenType.VISUALIZATION, false);

        /** Type of the screen. */
        fun key(): ScreenType = controllerKey
    }

    /** Restore state of the screen. */
    fun restoreState(state: Bundle?)

    /** True when the screen was initialized and is ready to work. */
    fun isReady(): Boolean

    /** Check if the screen is currently visible. Should be defined by the screen. */
    fun isVisible(): Boolean

    /** Invoked when the activity may be temporarily stopped. */
    fun onPause()

    /** Invoked when the associated view was destroyed. */
    fun onDestroyView()

    /** Invoked when the container activity resumes. */
    fun onResume()

    /** Invoked when the container activity starts. */
    fun onStart()

    /** Invoked when the container activity stops. */
    fun onStop() {}

    /** Bind to [activity]. */
    fun bind2(activity: BaseActivity)

    /** Save state of the screen. */
    fun saveState(state: Bundle)

    /** Unbind the activity. */
    fun unbind()
}
