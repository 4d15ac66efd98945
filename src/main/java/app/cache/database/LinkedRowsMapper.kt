package app.cache.database

import app.database.tables.TableValues

// Turns the received rows into a completable that inserts them in one transaction.
class LinkedRowsMapper<T, R>(
    val cache: DatabaseCache,
    val table: LinkedTable
) : io.reactivex.rxjava3.functions.Function<Any?, Any?> {

    /**
     * The input must be a List<TableValues>; any other type fails the cast here when apply runs.
     */
    override fun apply(
        t: Any?
    ): Any? {
        // The rows are written only when the returned completable runs RowInserter, not during
        // apply.
        return s1.b.a.f.f.a.e(RowInserter(this, t as List<TableValues>))
    }
}
