/*
 * Exposes the recap banner's state and whether targets are selected, for the code that updates the
 * banner.
 */
package app.configuration

import app.view.ConfigurationView.VisibilityState

/**
 * The holder of the configurator's top recap banner state that [RecapBannerUpdate] hands to every
 * configuration view with the banner's recap.
 */
interface BannerRecapUpdater {

    /** The banner's recap state. */
    val recap: RecapState

    /** Whether targets are selected in the configurator; the banner keeps its recap items then. */
    val hasSelectedTargets: Boolean

    /** State of the recap banner: how its accessory part is shown. */
    class RecapState {
        /**
         * Every new RecapState starts with its accessory part disabled.
         */
        var accessoryState: VisibilityState = VisibilityState.DISABLED
    }
}
