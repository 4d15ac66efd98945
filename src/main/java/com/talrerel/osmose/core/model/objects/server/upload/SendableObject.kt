/*
 * Adds single-object output: a part gives one plain key-value map.
 */
package com.talrerel.osmose.core.model.objects.server.upload

/**
 * A part of a quote sent as one object.
 */
interface SendableObject : Sendable {
    fun toSimpleMap(): Map<String, Any?>
}
