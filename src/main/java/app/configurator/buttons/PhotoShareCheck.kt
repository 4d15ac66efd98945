/*
 * Places the photo-as-share button inside or outside the more menu, as chosen by expected.
 */
package app.configurator.buttons

import android.content.Context
import android.content.res.Resources
import com.talrerel.osmose.android.jcbordelet.R

/**
 * If camera share should be in more menu.
 */
class PhotoShareCheck(
    private val rules: ConfiguratorMenu,
    private val context: Context,
    private val expected: Boolean
) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // Without photo-as-share, the button fits neither placement, so both expected values give
        // false.
        if (!ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_button_photo_is_share)) {
            return false
        }
        // This flag comes from the stored context's resources. When it is set, the share button
        // follows direct send: a visible direct send gives expected, and a hidden one gives its
        // negation.
        return if (ConfiguratorMenu.readBoolRes(context.resources, R.bool.configurator_button_photo_as_share_replaces_direct_send)) {
            if (rules.isDirectSendVisible(context)) {
                expected
            } else {
                !expected
            }
        } else {
            // Otherwise the in-more resource flag must equal expected.
            ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_menu_photo_as_share_in_more) == expected
        }
    }
}
