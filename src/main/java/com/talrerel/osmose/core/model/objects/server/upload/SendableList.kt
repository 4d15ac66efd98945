/*
 * Adds list output: a part gives its entries as plain key-value maps.
 */
package com.talrerel.osmose.core.model.objects.server.upload

/**
 * A part of a quote sent as list entries; all the lists with the same attribute name are joined.
 */
interface SendableList : Sendable {
    fun toSimpleMaps(): List<Map<String, Any?>>
}
