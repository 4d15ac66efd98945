/*
 * Sets the activated state of ButtonKey.POIC on the key itself and on its view.
 */
package com.talrerel.osmose.android.activities.fragments.visualization

import app.ar.visualization.VisualizationScreen
import app.configurator.buttons.ConfiguratorMenu.ButtonKey

class SetPoicActivatedAction(val activated: Boolean) : (VisualizationScreen) -> Unit {

    override fun invoke(screen: VisualizationScreen) {
        ButtonKey.POIC.also { key ->
            key.setIsActivated(activated)
            // The key is updated even without a view; the ?. skips only the view update when
            // getButtonView returns null.
            screen.getButtonView(key)?.isActivated = activated
        }
    }
}
