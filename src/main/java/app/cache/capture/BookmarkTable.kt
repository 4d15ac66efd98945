/*
 * Owns the bookmarks table, a single-column set of furniture ids keyed by furniture_id, and reads
 * it back either as a stream or as a membership check. observeBookmarks streams every stored id on
 * the computation scheduler, while containsFurniture runs a blocking lookup on the caller's
 * thread.
 */
package app.cache.capture

import app.data.cached.DataLayerManager
import app.database.tables.QueryBuilder
import app.database.tables.TypedCursor.DataType
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class BookmarkTable(storageManager: StorageDatabase, dataLayerType: DataLayerManager.DataLayerType?) : StorageTable(storageManager, null) {
    override fun createTables() {
        // furniture_id is the primary key, so each furniture id can be stored at most once.
        database.execSql("CREATE TABLE bookmarks (furniture_id INTEGER PRIMARY KEY )")
        database.execSql("CREATE INDEX bookmarks_furniture_id_idx ON bookmarks(furniture_id ASC)")
    }

    override fun dropTables() {
        database.execSql("DROP TABLE IF EXISTS bookmarks")
    }

    fun observeBookmarks(): Flowable<Long> {
        // cache() runs the query once, on the first subscription, and replays the buffered ids to
        // later subscribers of the same returned Flowable. Each call to this method builds a new
        // Flowable and so a new query.
        return Flowable.create<Long>({
        val get = QueryBuilder(20, null)
        get.select(
            "bookmarks",
            true,
            "furniture_id"
        )
        get.from("bookmarks")
        database.query(get.toString(), DataType.LONG).use { cursor ->
            try {
                while (!it.isCancelled && cursor.moveToNext()) {
                    it.onNext(
                        cursor.getLong(0)
                    )
                }
                if (!it.isCancelled) {
                    it.onComplete()
                }
            } catch (t: Exception) {
                it.onError(t)
            }
        }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation()).cache()
    }

    fun containsFurniture(furnitureId: Long): Boolean {
        val get = QueryBuilder(20, null)
        get.select("bookmarks", false, "furniture_id")
        get.from("bookmarks")
        get.whereLongEqual("bookmarks", "furniture_id", furnitureId)
        database.query(get.toString()).use {
            return it.moveToNext()
        }
    }
}
