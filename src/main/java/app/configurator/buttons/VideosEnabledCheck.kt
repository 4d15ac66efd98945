/*
 * Has the shape of a resource check but ignores the Resources argument. It returns the global
 * configurator videos flag from ModelConfiguration, read anew on each call.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/** Fetch the videos setting from [ModelConfiguration] */
internal object VideosEnabledCheck : (Resources) -> Boolean {

  override fun invoke(resources: Resources): Boolean {
    return ModelConfiguration.areConfiguratorVideosEnabled
  }

}
