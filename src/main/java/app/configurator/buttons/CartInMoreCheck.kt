/*
 * Decides whether the Cart button belongs in the placement given by expected. This holds only when
 * the version shows a cart and the cart-in-more resource flag equals expected.
 */
package app.configurator.buttons

import android.content.res.Resources
import app.data.cached.DataLayerManager
import com.talrerel.osmose.android.jcbordelet.R
import app.datalayer.cached.VersionCache

/**
 * Where Cart button should be located.
 */
class CartInMoreCheck(private val expected: Boolean) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        val versionCache = DataLayerManager.instance!!
            .getDataLayer(DataLayerManager.DataLayerType.VERSION) as VersionCache
        // Example: with the cart displayed and the flag true, CartInMoreCheck(true) gives true and
        // CartInMoreCheck(false) gives false. Without a cart, both give false.
        return versionCache.isCartDisplayed &&
                ConfiguratorMenu.readBoolRes(resources, R.bool.configurator_menu_cart_in_more) == expected
    }
}
