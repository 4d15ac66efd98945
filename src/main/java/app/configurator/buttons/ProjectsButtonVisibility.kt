/*
 * Decides whether the projects button appears in the menu being built, main or "more". The
 * projects resource switch must be on, and inMore must match the resource that places the button
 * in the more menu. The cached version data then decides.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.data.cached.DataLayerManager
import app.datalayer.cached.VersionCache
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

/** Fetch the preferred state for the projects button.  */
internal class ProjectsButtonVisibility(
  private val inMore: Boolean, private val mode: Mode3d,
) : (Resources) -> Boolean {

  override fun invoke(resources: Resources): Boolean {
    val show = ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_button_projects)
    if (!show) {
      return false
    }
    // For example, if the resource puts the button in the more menu (true), a check with
    // inMore=false returns false, so the button is offered in only one of the two menus.
    if (inMore != ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_menu_project_in_more)) {
      return false
    }
    // Two of the 3D modes also accept the second display flag.
    return when (mode.ordinal) {
      // Mode ordinals 2 and 4 both return the OR of the two flags. Every other ordinal uses
      // isProjectsDisplayed alone.
      2 -> {
        // The !! throws if DataLayerManager has no instance, and the cast fails if the VERSION
        // layer is not a VersionCache.
        val versionCache = DataLayerManager.instance!!
          .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
        versionCache.isPoiiDisplayed || versionCache.isProjectsDisplayed
      }
      4 -> {
        val versionCache = DataLayerManager.instance!!
          .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
        versionCache.isProjectsDisplayed || versionCache.isPoiiDisplayed
      }

      else -> (DataLayerManager.instance!!
        .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache)
        .isProjectsDisplayed
    }
  }

}
