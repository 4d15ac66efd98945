/*
 * Places the direct send button inside or outside the more menu, as chosen by expected.
 */
package app.configurator.buttons

import android.content.Context
import android.content.res.Resources
import com.talrerel.osmose.android.jcbordelet.R

/**
 * If direct send button should be located in more menu.
 */
class DirectSendInMoreCheck(
    private val rules: ConfiguratorMenu,
    private val context: Context,
    private val expected: Boolean
) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        // Visibility is checked against the stored context, while the flag comes from the passed
        // resources. If direct send is hidden, both expected values give false.
        return rules.isDirectSendVisible(context) &&
                ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_menu_direct_send_in_more) == expected
    }
}
