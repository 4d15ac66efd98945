/*
 * Inserts one bookmarks row per given furniture id inside a single storage transaction, as an
 * RxJava Action that does its work when run. All rows go through one insertAll call, and any
 * negative returned id makes the task throw a RuntimeException that names every requested id.
 */
package app.cache.capture

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import io.reactivex.rxjava3.functions.Action

internal class BookmarkAddTask(
    private val bookmarkTable: BookmarkTable,
    /** Furniture ids to add to the bookmarks. */
    private val furnitureIds: List<Long>
) :
    Action {
    override fun run() {
        bookmarkTable.runInTransaction {
            val rows = mutableListOf<TableValues>()
            val bookmarks = mutableListOf<TypedContentValues>()
            for (furniture_id in furnitureIds) {
                val bookmarksUsersRow = TypedContentValues()
                bookmarksUsersRow.putLong("furniture_id", furniture_id)
                bookmarks.add(bookmarksUsersRow)
            }
            rows.add(
                TableValues(
                    "bookmarks",
                    bookmarks
                )
            )
            // A negative id marks an insert that did not succeed; the throw leaves the loop and
            // runInTransaction at that point.
            for (id in bookmarkTable.database.insertAll(rows)) {
                if (id < 0) {
                    throw RuntimeException("Cannot add to bookmarks : $furnitureIds")
                }
            }
        }
    }
}
