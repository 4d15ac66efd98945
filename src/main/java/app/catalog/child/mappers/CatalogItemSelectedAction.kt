/*
 * Maps a catalog item to the title the fragment builds for it, always passing false as getTitle's
 * second argument.
 */
package app.catalog.child.mappers

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem

class CatalogItemSelectedAction(
    private val fragment: CatalogFragment
) : (CatalogItem) -> String {

    override fun invoke(catalogItem: CatalogItem): String =
        fragment.getTitle(catalogItem, false)
}
