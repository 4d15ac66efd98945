/*
 * Reads the configurator_menu_borders boolean resource from the layout's resources on every call,
 * so the value for the current configuration applies.
 */
package app.ui.buttons.actions

import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout

internal class BordersEnabledQuery(private val layout: TalrerelButtonLayout) : () -> Boolean {
    override fun invoke() = layout.resources.getBoolean(R.bool.configurator_menu_borders)
}
