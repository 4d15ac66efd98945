/*
 * When clicked, writes three preferences for every catalog in the list: price display is turned
 * on, the price coefficient is stored as null and the default-currency flag is turned off. It then
 * invalidates the model's price display and asks the controller to refresh its items.
 */
package app.cart.controller

import android.view.View
import app.catalog.actions.ResourceHelper
import app.preferences.AppPreferences
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.server.Catalog

class CatalogAddListener(
    private val controller: SettingsController,
    private val catalogs: List<Catalog>
) : View.OnClickListener {
    override fun onClick(view: View) {
        for (catalog in catalogs) {
            val appPreferences = AppPreferences.getInstance()
            val shouldDisplayPriceKey = appPreferences.getPriceDisplayKey(catalog)
            // Each write needs controller.activity to be non-null; the `!!` throws otherwise, and
            // catalogs already handled keep their new values.
            appPreferences.setBoolean(controller.activity!!, shouldDisplayPriceKey, true)
            ResourceHelper.storePriceCoefficient(controller.activity!!, catalog, null)
            val defaultCurrencyKey = appPreferences.getDefaultCurrencyKey(catalog)
            appPreferences.setBoolean(controller.activity!!, defaultCurrencyKey, false)
        }

        Model.invalidatePriceDisplay()

        controller.refreshItems()
    }
}
