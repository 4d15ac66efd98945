/*
 * Counts, for every id of a Removable and every (table, column) pair of a LinkedTable, the rows of
 * that table whose column equals the id, emitting each count as a Long. With 2 ids and 3 pairs it
 * emits 6 counts, grouped by id, then completes.
 */
package app.cache.database

import app.database.tables.QueryBuilder
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import com.talrerel.osmose.core.model.objects.server.Removable

class LinkRowsOnSubscribe<T> : FlowableOnSubscribe<Long> {
    val removable: Removable
    val database: DatabaseCache
    val linkedTable: LinkedTable

    constructor(db: DatabaseCache, removable: Removable, linkedTable: LinkedTable) {
        this.removable = removable
        this.database = db
        this.linkedTable = linkedTable
    }

    override fun subscribe(subscriber: FlowableEmitter<Long>) {
        f@ for (id in this.removable.ids) {
            if (subscriber.isCancelled) break
            for (pair in linkedTable.linkedTables) {
                // Cancellation is checked before every count; break@f leaves both loops, and
                // onComplete is then skipped.
                if (subscriber.isCancelled) break@f

                val tableName = pair.first
                val columnName = pair.second
                subscriber.onNext(
                    database.implementation!!.count(
                        tableName,
                        QueryBuilder.utils.equalsLong(
                            tableName,
                            columnName,
                            id
                        )
                    ).toLong()
                )
            }
        }
        if (!subscriber.isCancelled) {
            subscriber.onComplete()
        }
    }

}
