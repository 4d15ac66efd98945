/*
 * Runs the callback only when the holder reports its content loaded; otherwise nothing happens.
 */
package app.catalog.actions

import app.showcase.ContentHolder

internal class ConditionalAction(private val state: ContentHolder<*>, private val callback: () -> Unit) : () -> Unit {
    override operator fun invoke() {
        if (state.loaded) {
            callback.invoke()
        }
    }
}
