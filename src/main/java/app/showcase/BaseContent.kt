/*
 * Wraps an already inflated root view for a piece of screen content, caching its context,
 * resources and layout flags, and gives subclasses create and release hooks.
 */
package app.showcase

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import com.talrerel.osmose.android.jcbordelet.R

abstract class BaseContent(
    val root: View
) {
    val context: Context = root.context!!
    val resources: Resources = context.resources!!
    /**
     * These flags come from boolean resources, so they follow the device's resource qualifiers.
     */
    val bottomMenu = resources.getBoolean(R.bool.configurator_menu_bottom_ui)
    val isTablet = resources.getBoolean(R.bool.is_tablet)
    val isLandscape = resources.getBoolean(R.bool.is_landscape)

    open fun onCreate2(savedInstanceState: Bundle?) {}

    open fun onRelease() {}

    /**
     * Throws a NullPointerException when no view with that id exists under root.
     */
    fun <T : View> findView(@IdRes id: Int): T = root.findViewById<T?>(id)!!
}
