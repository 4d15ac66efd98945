/*
 * Hosts the visualization screen in a full-screen activity that embeds a libGDX fragment
 * application. It keeps the system bars hidden by applying immersive flags before creation, again
 * whenever the bars' visibility changes, and again whenever the window regains focus. It registers
 * the visualization placements as drawer keys and adds the main fragment only on first creation.
 * Exit goes to the visualization controller and the help menu entry goes to isKeyHandled. It
 * reports no app navigation, which keeps the toolbar button from opening the drawer.
 */
package app.drawer

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import app.ar.visualization.VisualizationScreen
import app.ar.visualization.VisualizationTopBar
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.android.jcbordelet.R
import app.controller.ControllerCallbacks as AppConfiguratorController
import app.controller.NavigationScreen.ScreenPlacement
import app.datalayer.cached.VersionCache as VersionData
import app.data.cached.DataLayerManager

/**
 * Base class of the visualization activities, hosting an
 * [AndroidFragmentApplication].
 */
abstract class VisualizationActivityBase : BaseActivity(), AndroidFragmentApplication.Callbacks {

    /** The visualization fragment's top bar, held while the fragment's views live. */
    var topBar: VisualizationTopBar? = null
        private set

    fun setTopBar(topBar: VisualizationTopBar) {
        this.topBar = topBar
    }

    /** Drops what the activity holds of the fragment's views, with them. */
    fun releaseViewHolder(screen: VisualizationScreen) {
        topBar = null
    }

    override fun getDrawerKeys(): MutableList<ScreenPlacement> {
        val keys = super.getDrawerKeys()
        // Fails when the version data layer is missing.
        val version = DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionData
        // Bookmarks, datasheets and the album are added only when their configuration flags are
        // on; the other nineteen keys are always added, so the list grows by 19 to 23 entries over
        // the base keys.
        if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
            keys.add(ScreenPlacement.BOOKMARKS_IN_VISUALIZATION)
        }
        keys.add(ScreenPlacement.CATALOG_IN_VISUALIZATION)
        keys.add(ScreenPlacement.COLLECTION_IN_VISUALIZATION)
        val currentVersion = DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionData
        if (ModelConfiguration.isConfiguratorDatasheetEnabled) {
            keys.add(ScreenPlacement.CATALOG_DATASHEET_IN_VISUALIZATION)
            keys.add(ScreenPlacement.DATASHEET_IN_VISUALIZATION)
        }
        if (ModelConfiguration.isConfiguratorAlbumEnabled) {
            keys.add(ScreenPlacement.ALBUM)
        }
        keys.add(ScreenPlacement.CATALOG_REPLACEMENT_IN_VISUALIZATION)
        keys.add(ScreenPlacement.DATASHEET_IN_ACTIVITY)
        keys.add(ScreenPlacement.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION)
        keys.add(ScreenPlacement.MULTI_CATALOG_IN_VISUALIZATION)
        keys.add(ScreenPlacement.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION)
        keys.add(ScreenPlacement.PROJECTS_IN_ACTIVITY)
        keys.add(ChooserNavigationAccessories.section)
        keys.add(ChooserNavigationShades.section)
        keys.add(ChooserNavigationTargets.section)
        keys.add(ChooserNavigationThemes.section)
        keys.add(ScreenPlacement.RECAP_CART)
        keys.add(ScreenPlacement.RECAP_ONLY)
        keys.add(ScreenPlacement.RECAP_PROJECT)
        keys.add(ScreenPlacement.RECAP_SEND)
        keys.add(ScreenPlacement.SENDER_IN_ACTIVITY)
        keys.add(ScreenPlacement.SETTINGS_IN_VISUALIZATION)
        keys.add(ScreenPlacement.VISUALIZATION)
        return keys
    }

    fun hideSystemUi() {
        // Sticky immersive mode lets a swipe show the bars briefly before they hide again. The
        // layout flags size the content as if the bars were hidden, so it does not resize when
        // they come or go.
        val uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
        window.decorView.systemUiVisibility = uiOptions
    }

    /**
     * Exit goes through the controller registered under VISUALIZATION; the cast throws if that
     * registration is absent or of another type.
     */
    override fun exit() {
        (getRegisteredItem(ScreenPlacement.VISUALIZATION) as AppConfiguratorController).exit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the hidden-bar flags are already set when the base
        // creation runs.
        hideSystemUi()

        super.onCreate(savedInstanceState)

        // Hide the system bars again whenever they get shown.
        window.decorView.setOnSystemUiVisibilityChangeListener(
                object : View.OnSystemUiVisibilityChangeListener {
                    override fun onSystemUiVisibilityChange(visibility: Int) {
                        hideSystemUi()
                    }
                })

        // With a saved state the fragment manager restores the main fragment itself, so adding it
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            replaceContentFragment(VisualizationMainFragment(), "MainVisualizationFragmentTag")
        }
        if (ModelConfiguration.isScreenshotGenerator) {
            // Screenshot generation keeps the screen on, so the display does not sleep during a
            // run.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_open_help) {
            // Help here uses the configurator key; the result of isKeyHandled is ignored and the
            // click counts as consumed.
            isKeyHandled("CONFIGURATOR_SCREEN_ID")
            return true
        } else {
            return super.onMenuItemClick(item)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Dialogs or other windows that take focus can bring the bars back, so regaining focus
        // hides them again.
        if (hasFocus) {
            hideSystemUi()
        }
    }

    override fun shouldClearSubscriptions(): Boolean {
        return true
    }

    /**
     * Always true, so ToolbarNavigationListener never opens the drawer from this activity's
     * toolbar button, though it can still close an open drawer.
     */
    override fun isNoAppNavigation(): Boolean {
        return true
    }

    companion object {

        const val defaultVisibility = 0
    }
}
