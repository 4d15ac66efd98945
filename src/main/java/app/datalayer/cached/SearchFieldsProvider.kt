/*
 * Builds the facet fields for a catalog's search from its search configuration and one summary row
 * from storage. Name and reference fields need only be enabled. Collection and provider fields
 * also need a positive count in that row. The x, y and z ranges need both bounds present. Generic
 * items follow, then the simple search is appended, and the list is sorted before it is wrapped.
 */
package app.datalayer.cached

import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * Supplier for the fields being used in the search facets.
 */
internal class SearchFieldsProvider(private val loader: FurnitureDataSource, private val catalog: Catalog) :
    () -> FurnitureFields {
    override fun invoke(): FurnitureFields {
        val fields: MutableList<FurnitureField> = ArrayList()
        val searchConfiguration = catalog.searchConfiguration()
        if (searchConfiguration.nameItem.searchType().isEnabled) {
            fields.add(FurnitureField.from(searchConfiguration.nameItem))
        }
        if (searchConfiguration.referenceItem.searchType().isEnabled) {
            fields.add(FurnitureField.from(searchConfiguration.referenceItem))
        }
        // Only the first row is read. With no row, no collection, provider or dimension field is
        // added.
        loader.manager.storage.catalogView().furnitureActions().loadFurniture().use { row ->
            if (row.moveToNext()) {
                // The first column must be greater than zero, so a value of 0 hides this facet
                // even when it is enabled.
                if (searchConfiguration.collectionItem.searchType()
                        .isEnabled && row.getLong(0) > 0
                ) {
                    fields.add(FurnitureField.from(searchConfiguration.collectionItem))
                }
                if (searchConfiguration.providerItem.searchType()
                        .isEnabled && row.getLong(1) > 0
                ) {
                    fields.add(FurnitureField.from(searchConfiguration.providerItem))
                }
                // A dimension is offered only when both its bounds are non-null, and those bounds
                // become the field's range.
                val xMin = row.getBigDecimal(2)
                val xMax = row.getBigDecimal(3)
                val yMin = row.getBigDecimal(4)
                val yMax = row.getBigDecimal(5)
                val zMin = row.getBigDecimal(6)
                val zMax = row.getBigDecimal(7)
                if (searchConfiguration.xItem
                        .searchType().isEnabled && xMin != null && xMax != null
                ) {
                    fields.add(
                        FurnitureField.from(
                            searchConfiguration.xItem,
                            xMin, xMax
                        )
                    )
                }
                if (searchConfiguration.yItem
                        .searchType().isEnabled && yMin != null && yMax != null
                ) {
                    fields.add(
                        FurnitureField.from(
                            searchConfiguration.yItem,
                            yMin, yMax
                        )
                    )
                }
                if (searchConfiguration.zItem
                        .searchType().isEnabled && zMin != null && zMax != null
                ) {
                    fields.add(
                        FurnitureField.from(
                            searchConfiguration.zItem,
                            zMin, zMax
                        )
                    )
                }
            }
        }
        // Generic items need no data from the row; the enabled flag alone decides.
        for (item in searchConfiguration.genericItems) {
            if (item.searchType().isEnabled) {
                fields.add(FurnitureField.from(item))
            }
        }
        if (!fields.isEmpty()) {
            // We add the simple search only if there is some filter to display.
            if (fields.size == 1) {
                // A lone filter is dropped. For example, name-only gives just the simple search,
                // while three filters give four fields.
                fields.clear()
            }
            fields.add(FurnitureField.from(searchConfiguration.simpleSearch))
        }
        // The final order comes from FurnitureField's natural ordering, not from the order fields
        // were added above.
        fields.sort()
        return FurnitureFields(fields)
    }
}
