package app.cache.database

import app.database.tables.TableValues
import io.reactivex.rxjava3.core.Completable

// Turns the received rows into a completable that inserts them in one transaction.
class LinkedRowsMapper<T, R>(
    val cache: DatabaseCache,
    val table: LinkedTable
) : io.reactivex.rxjava3.functions.Function<List<TableValues>, Completable> {

    /**
     * The input must be a List<TableValues>; any other type fails the cast here when apply runs.
     */
    override fun apply(
        t: List<TableValues>
    ): Completable {
        // The rows are written only when the returned completable runs RowInserter, not during
        // apply.
        return Completable.fromRunnable(RowInserter(this, t))
    }
}
