/*
 * Each call reads the holder's loaded flag anew, so it reflects the current state.
 */
package app.catalog.actions

import app.showcase.ContentHolder

internal class GetStateFunction(private val state: ContentHolder<*>) : () -> Boolean {
    override operator fun invoke(): Boolean {
        return state.loaded
    }
}
