/*
 * Decides whether and how a configuration's top banner recap is shown, and builds the recap items
 * for it. The bannerMode check lives in the companion object and needs no instance. Constructing a
 * TopBannerRecap passes all its arguments straight to ProjectRecapView.forBannerRecap and keeps
 * only the resulting list of items.
 */
package com.talrerel.osmose.core.model.objects.runtime.views

import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

class TopBannerRecap(
    configuration: Configuration,
    project: Project,
    selectedAccessory: Accessory?,
    chooserCategories: List<ShadeCategory>,
    selectedShadeCategory: ShadeCategory?,
    availableShadesFiller: (ShadeCategory, Shade) -> Unit
) {
    companion object {
        fun bannerMode(selectedConfiguration: Configuration?): TopBannerMode {
            // All four conditions must hold: the model flag is on, a configuration is selected, it
            // has furniture, and it has at least one accessory or shade. A configuration with
            // furniture but neither accessories nor shades gets NO_BANNER.
            val showBannerRecap =
                ModelConfiguration.isConfiguratorBannerRecapEnabled && (selectedConfiguration != null) &&
                    (selectedConfiguration.hasFurniture()) &&
                    (
                        selectedConfiguration.accessories().isNotEmpty() ||
                            selectedConfiguration.shades().isNotEmpty()
                        )
            return if (showBannerRecap) {
                // The !! rests on the null check inside showBannerRecap. The order of the when
                // branches sets priority: modular furniture gives BANNER_MODULAR even when the
                // configuration also has a collection.
                with(selectedConfiguration!!) {
                    when {
                        furniture().isModular -> TopBannerMode.BANNER_MODULAR
                        hasCollection() -> TopBannerMode.BANNER_PRODUCT_CHOOSER
                        else -> TopBannerMode.BANNER
                    }
                }
            } else {
                TopBannerMode.NO_BANNER
            }
        }
    }

    /**
     * Built once, eagerly, during construction; the constructor parameters are not kept as
     * properties.
     */
    val items: List<ConfigurationViewItem> = ProjectRecapView.forBannerRecap(
        configuration,
        project,
        selectedAccessory,
        chooserCategories,
        selectedShadeCategory,
        availableShadesFiller
    ).items
}
