/*
 * Answers whether configurator bookmarks are enabled by returning the ModelConfiguration flag,
 * once the VERSION data layer has been fetched as a VersionCache.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * Whether configurator bookmarks are enabled.
 */
object BookmarksEnabledCheck : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // Throws if DataLayerManager.instance is null or if the VERSION layer is not a
        // VersionCache.
        val versionCache = DataLayerManager.instance!!
            .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
        return ModelConfiguration.isConfiguratorBookmarksEnabled
    }
}
