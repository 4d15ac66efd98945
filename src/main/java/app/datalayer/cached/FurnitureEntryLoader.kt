/*
 * When called, reads three cursors from the storage's catalog view into one EntryLists. The
 * clearFurniture rows go to primaryEntries, the reloadFurniture rows to secondaryEntries and the
 * category rows to namedEntries. Each furniture row becomes an entry of its id, two text columns
 * and a category id. The current catalog, found through the manager, supplies the id used for rows
 * without a category and the id attached to every category row.
 */
package app.datalayer.cached

import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.util.concurrent.Callable

/**
 * List the immutable data to keep it in memory.
 */
internal class FurnitureEntryLoader(private val loader: FurnitureDataSource) : Callable<FurnitureDataSource.EntryLists> {
    override fun call(): FurnitureDataSource.EntryLists {
        val identities: FurnitureDataSource.EntryLists = FurnitureDataSource.EntryLists()
        // Throws if the manager or the catalog is missing; its id is used as the fallback
        // category.
        val catalog: Catalog = DataLayerManager.instance!!.getCatalogs().findCatalog(false)!!
        val catalogId: Long = catalog.id
        // use closes each cursor when its block ends, even when a read throws and the call fails.
        loader.manager.storage.catalogView().furnitureActions().clearFurniture().use { row ->
            while (row.moveToNext()) {
                // A category id of 0 means the row has none, so it is attached to the catalog
                // itself.
                var categoryId: Long = row.getLong(3)
                // Example: a row with category 0 under catalog 42 is stored with category 42; any
                // other id is kept as read.
                if (categoryId == 0L) categoryId = catalogId
                identities.primaryEntries.add(
                    FurnitureDataSource.FurnitureEntry(
                        row.getLong(0),
                        row.getString(1),
                        row.getString(2),
                        categoryId
                    )
                )
            }
        }
        // Same column layout as the first query: id in column 0, two strings, then the category id
        // in column 3.
        loader.manager.storage.catalogView().furnitureActions().reloadFurniture().use { row ->
            while (row.moveToNext()) {
                var categoryId: Long = row.getLong(3)
                if (categoryId == 0L) categoryId = catalogId
                identities.secondaryEntries.add(
                    FurnitureDataSource.FurnitureEntry(
                        row.getLong(0),
                        row.getString(1),
                        row.getString(2),
                        categoryId
                    )
                )
            }
        }
        // Every category is tagged with the current catalog id; column 2 is passed on unchanged.
        loader.manager.storage.catalogView().categories().listCategories().use { row ->
            while (row.moveToNext()) {
                // Category rows keep their first three columns and get the catalog id as a fourth
                // value.
                identities.namedEntries.add(
                    FurnitureDataSource.NamedEntry(
                        row.getLong(0),
                        row.getString(1),
                        row.getLong(2),
                        catalogId
                    )
                )
            }
        }
        // Each list is in cursor order; a query with no rows leaves its list empty.
        return identities
    }
}
