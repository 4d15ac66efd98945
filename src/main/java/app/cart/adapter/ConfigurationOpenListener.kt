/*
 * Click handler that sends the furniture's datasheet configuration to the outer adapter listener's
 * onConfigurationSaved callback.
 */
package app.cart.adapter

import android.view.View
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture

internal class ConfigurationOpenListener(
    val owner: RecapSection.RecapItemSection,
    private val furniture: ConfigurationViewFurniture
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.outer.listener.onConfigurationSaved(furniture.configurationForDatasheet())
    }
}
