/*
 * Deletes the bookmarks row of each given furniture id, one delete call per id, inside a single
 * storage transaction, as an RxJava Action that does its work when run.
 */
package app.cache.capture

import app.database.tables.QueryBuilder
import io.reactivex.rxjava3.functions.Action

internal class BookmarkRemoveTask(
    private val bookmarkTable: BookmarkTable,
    /** Furniture ids to remove from the bookmarks. */
    private val furnitureIds: List<Long>
) :
    Action {
    override fun run() {
        bookmarkTable.runInTransaction {
            for (furniture_id in furnitureIds) {
                // A negative delete result throws and skips the remaining ids, while a result of
                // zero is accepted.
                if (bookmarkTable.database.delete(
                    "bookmarks",
                    QueryBuilder.equalsLong(
                        "bookmarks",
                        "furniture_id",
                        furniture_id
                    )
                ) < 0
                ) {
                    throw RuntimeException("Cannot remove from bookmarks : $furnitureIds")
                }
            }
        }
    }
}
