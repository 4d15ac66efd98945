package app.configurator.buttons

import android.content.res.Resources
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache

/**
 * Whether current project should use multimeuble feature.
 */
object VersionFeatureCheck : (Resources) -> Boolean {
    /**
     * Throws if DataLayerManager.instance is null or if the VERSION layer is not a VersionCache.
     */
    override fun invoke(resources: Resources): Boolean {
        val versionCache = DataLayerManager.instance!!
            .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
        return versionCache.isMultimeubleEnabled
    }
}
