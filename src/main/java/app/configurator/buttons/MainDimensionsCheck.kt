/*
 * Shows the dimension menu as the main dimension only when the resource flag equals expected and
 * the version displays that dimension.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.data.cached.DataLayerManager
import com.talrerel.osmose.android.jcbordelet.R
import app.datalayer.cached.VersionCache

/**
 * Whether current project should display dimension menu as main dimension.
 */
class MainDimensionsCheck(private val expected: Boolean) : (Resources) -> Boolean {
        override fun invoke(resources: Resources): Boolean {
            // The resource comparison runs first. The VERSION lookup, which throws on a null
            // manager or a layer that is not a VersionCache, runs only if it matches.
            return ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_button_dimensions_is_main) == expected &&
                 DataLayerManager.instance!!.getDataLayer(DataLayerManager.DataLayerType.VERSION).run {
                    this as VersionCache
                    this.isPoiiDisplayed
                }
        }
}
