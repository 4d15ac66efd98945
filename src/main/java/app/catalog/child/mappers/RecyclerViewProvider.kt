/*
 * Function that returns the held RecyclerView for any content passed to it.
 */
package app.catalog.child.mappers

import androidx.recyclerview.widget.RecyclerView
import app.showcase.BaseContent

class RecyclerViewProvider(
    private val recyclerView: RecyclerView,
) : Function1<BaseContent, RecyclerView> {
    override fun invoke(holder: BaseContent): RecyclerView = recyclerView
}
