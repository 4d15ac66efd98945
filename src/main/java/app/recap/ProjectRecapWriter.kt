/*
 * Writes one project recap into JSON, in a fixed order: its configuration reference and quantity,
 * then its accessory parts and shade parts as two arrays, each row written by RecapRowBinder.
 */
package app.recap

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import app.common.function.PairCallback
import app.common.json.JsonWriter2
import unnamed.RecapRowBinder

object ProjectRecapWriter : PairCallback<JsonWriter2, ProjectRecapView> {
    override fun accept(writer: JsonWriter2, v: ProjectRecapView): Unit = writer.run {
        attributeString("reference", v.configuration.reference())
        attributeInt("quantity", v.quantity)

        // Keeps only ACCESSORY items and casts each to ConfigurationViewPart. Any such item that
        // is not a part would throw ClassCastException.
        val accessories: List<ConfigurationViewPart> = v.items
            .filter { it.type == ConfigurationViewType.ACCESSORY }
            .map { it as ConfigurationViewPart }

        // Same for SHADE items. Items of any other type appear in neither array.
        val shades: List<ConfigurationViewPart> = v.items
            .filter { it.type == ConfigurationViewType.SHADE }
            .map { it as ConfigurationViewPart }

        // The first argument selects the row kind: 0 for accessories, 1 for shades.
        writeArray("accessories", accessories, RecapRowBinder<Any?, Any?>(0, v))
        writeArray("shades", shades, RecapRowBinder<Any?, Any?>(1, v))
    }
}
