/*
 * Stores a price coefficient for its catalog through PriceHelper, wrapping the Double with
 * BigDecimal(value), which keeps the Double's exact binary value.
 */
package app.cart.controller

import android.content.Context
import app.catalog.actions.ResourceHelper as PriceHelper
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.math.BigDecimal

class CatalogPriceSetter(
    val catalog: Catalog
) : (Context, Double) -> Unit {
    
    
    override fun invoke(context: Context, value: Double) {
        PriceHelper.storePriceCoefficient(context, catalog, BigDecimal(value))
    }
}
