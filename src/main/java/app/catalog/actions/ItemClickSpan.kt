/*
 * Coloured clickable text span that, when tapped, asks the search screen to open its fragment
 * stack item.
 */
package app.catalog.actions

import android.view.View
import app.controller.SearchScreen
import app.navigation.FragmentStack

class ItemClickSpan(
    private val listener: SearchScreen<*, *>,
    private val item: FragmentStack.StackItem,
    index: Int,
    color: Int,
) : CatalogText.ColoredClickableSpan(color) {
    override fun onClick(widget: View) {
        listener.openStackItem(item)
    }
}
