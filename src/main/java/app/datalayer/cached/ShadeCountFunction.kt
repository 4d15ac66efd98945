/*
 * Exposes a shade count as a no-argument Int function, built from the shade's own configuration
 * and relationship plus the given search output.
 */
package app.datalayer.cached

import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch.ShadeSearchOutput
import com.talrerel.osmose.core.model.objects.server.Shade

internal class ShadeCountFunction(private val shade: Shade, private val shadeSearch: ShadeSearchOutput) : () -> Int {
    override fun invoke(): Int {
        // Throws if the global manager instance is null; toInt truncates a Long count beyond Int
        // range.
        return DataLayerManager.instance!!.shades.countShades(
            shade.configuration(),
            shadeSearch,
            shade.relationship(),
            emitter = null
        ).toInt()
    }
}
