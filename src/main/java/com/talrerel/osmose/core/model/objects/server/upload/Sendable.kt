/*
 * Common root of the quote parts: each names the attribute it is sent under.
 */
package com.talrerel.osmose.core.model.objects.server.upload

/**
 * A part of a quote sent to the server, stored under its attribute name.
 */
interface Sendable {
    fun attributeName(): String
}
