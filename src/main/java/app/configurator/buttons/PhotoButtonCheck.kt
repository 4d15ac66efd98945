/*
 * Offers the plain photo button only when the photo resource flag is on and photo is not set to
 * act as share.
 */
package app.configurator.buttons

import android.content.res.Resources
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Whether photo button is available in the menu.
 */
object PhotoButtonCheck : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_button_photo) &&
                !ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_button_photo_is_share)
    }
}
