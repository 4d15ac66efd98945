/*
 * Enables multi-selection only when both the version's multimeuble switch and the global
 * ModelConfiguration multi-selection flag are on.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * Whether multi selection mode is enabled.
 */
object MultiSelectionCheck : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // Throws if DataLayerManager.instance is null or if the VERSION layer is not a
        // VersionCache.
        val versionCache = DataLayerManager.instance!!
            .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
        return versionCache.isMultimeubleEnabled && ModelConfiguration.isMultiSelectionEnabled
    }
}
