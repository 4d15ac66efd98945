/*
 * Runs as a plain function that inserts the given search rows into the furnitures_search table
 * through the host table's database.
 */
package app.cache.tables2

import app.database.tables.TableValues
import app.database.tables.TypedContentValues

class FurnituresSearchAction(
    private val host: FurnitureTable,
    private val searchTerms: List<TypedContentValues>
) : () -> Unit {
    override fun invoke() {
        host.database.insertAll(mutableListOf(TableValues("furnitures_search", searchTerms)))
    }
}
