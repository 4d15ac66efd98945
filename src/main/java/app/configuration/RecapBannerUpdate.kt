/*
 * Refreshes the banner in every view using the owner's recap accessory state and the given banner.
 */
package app.configuration

import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap

class RecapBannerUpdate(
    private val owner: BannerRecapUpdater,
    private val banner: TopBannerRecap
) : (ConfiguratorController) -> Unit {

    override fun invoke(model: ConfiguratorController) {
        // The second argument is true exactly when the owner has no selected targets.
        model.viewHolder.views.forEach { view ->
            view.updateBanner(
                owner.recap.accessoryState,
                !owner.hasSelectedTargets,
                banner
            )
        }
    }
}
