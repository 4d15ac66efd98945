package app.configurator.buttons

import android.content.Context
import android.util.TypedValue
import com.talrerel.osmose.android.jcbordelet.R

/**
 * A loader for the current buttons order.
 * Requires a context to read resource on the fly.
 */
class ButtonOrderLoader(private val context: Context) : () -> ButtonOrder {
    /**
     * Each call reads the resource again and overwrites ButtonOrder.cached. Any resource id other
     * than the monsieur meuble one falls back to GENERIC.
     */
    override fun invoke(): ButtonOrder {
        val typedValue = TypedValue()
        // With resolveRefs set to true, resourceId holds the id the value resolved to, which is
        // what gets compared.
        context.resources.getValue(R.id.configurator_buttons_order_value, typedValue, true)
        val monsieurMeubleId = R.id.configurator_buttons_order_monsieur_meuble

        ButtonOrder.cached = if (typedValue.resourceId == monsieurMeubleId) {
            ButtonOrder.MONSIEUR_MEUBLE
        } else {
            ButtonOrder.GENERIC
        }
        return ButtonOrder.cached!!
    }
}
