package app.configurator.buttons

import android.content.res.Resources
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache

/** Fetch the web link setting from the cached version data */
internal object WebLinkIn3dSetting : (Resources) -> Boolean {

  override fun invoke(resources: Resources): Boolean {
    // Throws if the data layer manager has not been created yet.
    val versionCache = DataLayerManager.instance!!
      .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
    return versionCache.getVersion().displayWebLinkIn3d
  }

}
