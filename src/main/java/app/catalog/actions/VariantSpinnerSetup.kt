/*
 * Runnable that attaches a selection listener to a variant spinner; nothing is connected until
 * run() is called.
 */
package app.catalog.actions

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

class VariantSpinnerSetup(
    private val spinner: Spinner,
    private val variants: List<FurnitureVariant>,
    private val furniture: ConfigurationViewFurniture,
    private val onVariantSelected: () -> Unit,
) : Runnable {
    override fun run() {
        val callback = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // Spinner positions index variants directly. A position past the end of the list
                // changes no variant, but onVariantSelected still runs on every selection.
                if (variants.size > position) {
                    furniture.selectVariant(variants[position])
                }
                onVariantSelected()
            }

            // Clearing the selection leaves the furniture's current variant as it is.
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        spinner.onItemSelectedListener = callback
    }
}
