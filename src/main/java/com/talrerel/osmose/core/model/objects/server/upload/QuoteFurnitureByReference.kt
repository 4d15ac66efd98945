/*
 * Sends one configuration as a "furnitures" entry by its reference, id, quantity and price. It
 * also adds a text description, built from the furniture's X, Y and Z dimensions and the
 * collection's technical information.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.Configuration

class QuoteFurnitureByReference(configuration: Configuration, quantity: Long) : ConfigurationQuote(configuration, quantity) {
    override fun toSimpleMaps(): MutableList<MutableMap<String, Any?>> {
        val out = mutableMapOf<String, Any?>()
        // The map is put in the list before it is filled. The list holds that same map, so the
        // writes below show up in the returned entry.
        val list = mutableListOf<MutableMap<String, Any?>>(out)
        out["reference"] = configuration.reference()
        out["id"] = (configuration.furniture().id())
        out["quantity"] = quantity
        // Each dimension the furniture has adds one line, "<name> : <value>\n". With only X and Y
        // set, the text is two lines and then any technical information.
        val descBuilder = StringBuilder(400)
        if (configuration.furniture().hasX()) {
            descBuilder.append(configuration.requireCatalog().xDimensionName())
            descBuilder.append(" : ").append(configuration.furniture().getXAsString(true)).append('\n')
        }
        if (configuration.furniture().hasY()) {
            descBuilder.append(configuration.requireCatalog().yDimensionName())
            descBuilder.append(" : ").append(configuration.furniture().getYAsString(true)).append('\n')
        }
        if (configuration.furniture().hasZ()) {
            descBuilder.append(configuration.requireCatalog().zDimensionName())
            descBuilder.append(" : ").append(configuration.furniture().getZAsString(true)).append('\n')
        }
        // Technical information follows the last dimension line with no separator. It is skipped
        // when the collection or its information is null.
        configuration.collection()?.technicalInformation()?.run { descBuilder.append(this) }
        out["description"] = descBuilder.toString()

        out["price"] = configuration.price()
        return list
    }

    override fun attributeName(): String {
        return "furnitures"
    }
}
