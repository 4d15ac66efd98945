/*
 * Returns the model's corrected price coefficient for its catalog as a Double; the Context
 * argument is not used.
 */
package app.cart.controller

import android.content.Context
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.server.Catalog

class PriceCoefficientGetter(
    val catalog: Catalog
) : (Context) -> Double {
    
    
    override fun invoke(context: Context) = 
        Model.instance().correctedPriceCoefficient(catalog).toDouble()
}
