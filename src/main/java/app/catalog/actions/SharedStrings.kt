/*
 * Process-wide holder for a cache path; it stays null until something assigns it.
 */
package app.catalog.actions

object SharedStrings {
    var cachePath: String? = null
}
