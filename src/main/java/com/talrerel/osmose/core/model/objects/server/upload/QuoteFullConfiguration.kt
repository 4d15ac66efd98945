/*
 * Sends one configuration as a single "furnitures" entry. The entry holds the furniture id, plus
 * each accessory with the location id it targets and each shade with its zone id. Quantity is
 * fixed at 1, and the map never includes it.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.Configuration

class QuoteFullConfiguration(configuration: Configuration) : ConfigurationQuote(configuration, 1) {
    override fun toSimpleMaps(): MutableList<MutableMap<String, Any?>> {
        val out = mutableMapOf<String, Any?>()

        out["id"] = configuration.furniture().id()

        out["accessories"] = configuration.accessories().values.map { a ->
            val outSub = mutableMapOf<String, Any>()
            // The !! throws if the accessory map holds a null value.
            outSub["id"] = a!!.id()
            outSub["location_id"] = a.relationship().compatibility().targetId
            outSub
        }

        out["shades"] = configuration.shades().values.map { a ->
            val outSub = mutableMapOf<String, Any>()
            outSub["id"] = a!!.id()
            // Shades are read the same way as accessories, but their target id goes under
            // "zone_id".
            outSub["zone_id"] = a.relationship().compatibility().targetId
            outSub
        }

        return mutableListOf(out)
    }

    override fun attributeName(): String {
        return "furnitures"
    }
}
