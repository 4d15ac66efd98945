/*
 * Callback that stores each position it receives as the display position of one catalog item.
 */
package app.catalog.child.mappers

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

internal class ItemPositionSetter(
    val item: CatalogItem,
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        item.displayPosition = position
    }
}
