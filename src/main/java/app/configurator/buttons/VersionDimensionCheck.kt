/*
 * Shows dimensions only when the version cache reports them displayed.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache

/**
 * Whether current project should display dimensions.
 */
object VersionDimensionCheck : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // Throws if DataLayerManager.instance is null or if the VERSION layer is not a
        // VersionCache.
        val versionCache = DataLayerManager.instance!!
            .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
        return versionCache.isPoicDisplayed
    }
}
