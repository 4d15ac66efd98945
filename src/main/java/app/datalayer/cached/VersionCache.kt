/*
 * Holds the single Version row and derives display and feature flags from it. getVersion loads the
 * row on first access. Some flags combine it with ModelConfiguration switches and the controller's
 * store mode. reset drops the cached value, so the next access reads storage again.
 */
package app.datalayer.cached

import app.data.cached.DataLayer
import app.data.cached.DataLayerManager
import app.data.cached.DbRow
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.server.Version

/**
 * Manages access to the [Version] object.
 */
class VersionCache(instance: DataLayerManager) : DataLayer(instance) {
    /**
     * Null means not yet loaded, or no row was found on the last load.
     */
    private var version: Version? = null
    override fun reset() {
        version = null
    }

    /**
     * The cart shows only when enabled in configuration, enabled in the version, and store mode is
     * off.
     */
    val isCartDisplayed: Boolean
        get() = if (ModelConfiguration.isCartEnabled && getVersion().displayCart && !Model.controller().isStoreModeEnabled()) true else false
    /**
     * Main categories also need findCatalog(true) to return a catalog.
     */
    val isMainCategoriesDisplayed: Boolean
        get() = getVersion().displayMainCategories && manager.catalogs.findCatalog(true) != null
    val isPoicDisplayed: Boolean
        get() = getVersion().displayPoic && ModelConfiguration.isPOICButtonEnabled && !ModelConfiguration.isConfiguratorBannerRecapEnabled && !ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
    /**
     * The screenshot generator forces this flag on whatever the version says.
     */
    val isPoiiDisplayed: Boolean
        get() = ModelConfiguration.isScreenshotGenerator || getVersion().displayPoii
    /**
     * && binds tighter than ||, so this reads as screenshotGenerator || (projectsEnabled &&
     * displayProjects).
     */
    val isProjectsDisplayed: Boolean
        get() = ModelConfiguration.isScreenshotGenerator || ModelConfiguration.areProjectsEnabled && getVersion().displayProjects
    val isMultimeubleEnabled: Boolean
        get() = getVersion().enableMultimeuble
    val isUserCapturesEnabled: Boolean
        get() = getVersion().enableUserCaptures

    /**
     * Extract a [Version] object from a cursor row.
     */
    private fun readVersion(version: DbRow): Version {
        // Column 0 is not read. Columns 1 to 22 map in a fixed order, so the query's column order
        // must match this list.
        val v: Version = Version()
        v.displayedMarkerUrl = version.getString(1)
        v.markerUrl = version.getString(2)
        v.videoUrl = version.getString(3)
        v.displayAdvancedSettings = version.getBoolean(4)
        v.displayCart = version.getBoolean(5)
        v.displayMainCategories = version.getBoolean(6)
        v.displayPoic = version.getBoolean(7)
        v.displayPoii = version.getBoolean(8)
        v.displayPrimaryButton = version.getBoolean(9)
        v.displayProjects = version.getBoolean(10)
        v.displaySecondaryButton = version.getBoolean(11)
        v.displayWebLinkIn3d = version.getBoolean(12)
        v.displayWip = version.getBoolean(13)
        v.enableArOnRooms = version.getBoolean(14)
        v.enableDefaultShadeCategory = version.getBoolean(15)
        v.enableI3dbVersion = version.getBoolean(16)
        v.enableInteractiveMenu = version.getBoolean(17)
        v.enableMultimeuble = version.getBoolean(18)
        v.enableMultimeubleWithoutRoom = version.getBoolean(19)
        v.enablePoiHiding = version.getBoolean(20)
        v.enableProApp = version.getBoolean(21)
        v.enableUserCaptures = version.getBoolean(22)
        return v
    }

    fun getVersion(): Version {
        // With no version row (nothing downloaded yet) every flag reads off; the row is read again
        // on the next call.
        if (version == null) version = loadVersion()
        return version ?: Version()
    }

    /**
     * Read the [Version] from DB.
     */
    fun loadVersion(): Version? {
        // The return inside the inline use block still closes the cursor. Only the first row is
        // read.
        manager.storage.catalogView().loadAllAction().loadAll().use { version -> return if (version.moveToNext()) readVersion(version) else null }
    }

    /**
     * With no version row, this returns the markerUrl of a freshly built Version.
     */
    fun getMarkerUrl(): String {
        return getVersion().markerUrl
    }
}
