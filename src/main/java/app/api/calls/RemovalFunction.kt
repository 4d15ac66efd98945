/*
 * Builds a deferred removal of rows, linked rows and files for one cache table from a map of ids.
 * apply reads the ids and chains three stages into one Flowable: link cleanup when the table has
 * linked tables, then row deletion, then per-file deletion. It folds all emitted values into a sum
 * and exposes only completion or failure.
 */
package app.api.calls

import app.cache.database.FileDeleter
import app.cache.database.LinkRowsOnSubscribe
import app.cache.database.LongSummer
import app.cache.tables2.CacheTable
import app.core.common.data.database.DatabaseModule
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.server.Removable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import java.math.BigDecimal
import java.util.Objects

class RemovalFunction(val store: CacheTable) : Function<Any, Completable> {
    override fun apply(removalIds: Any) : Completable {
        val removalMap = removalIds as ValueMap
        // A missing ids entry yields an empty list. Numbers arrive as BigDecimal and toLong drops
        // any fraction, so 42.7 becomes 42L.
        val ids = (removalMap.values["ids"] as List<BigDecimal>? ?: emptyList())
            .map { it.toLong() }
        val idsToRemove = Removable(ids)
        val isCache = DatabaseModule.instance()?.configurationStore
        // Throws NullPointerException when the database module or its configuration store is
        // absent, before any stream is built.
        val config = Objects.requireNonNull(isCache)!!
        val removeLinks =
            if ( !store.linkedTables.isEmpty() ) {
                Flowable.create(
                    LinkRowsOnSubscribe<Any>(config,
                        idsToRemove,
                        store),
                    BackpressureStrategy.BUFFER)
            } else {
                null
            }
        val deleteFiles = Flowable.fromIterable(store.getFiles(idsToRemove.ids))
        val table = store.tableName
        val observable = idsToRemove.ids
        // concatWith subscribes to the row deletions only after the link stream completes, so
        // linked rows are handled first.
        val deleteRows = config.deleteByIds(table, observable)
            .let { rows ->
                removeLinks?.concatWith(rows) ?: rows
            }
        // closeDataLayer runs immediately while apply builds the chain, not when the returned
        // Completable is subscribed.
        store.closeDataLayer()
        // defaultIfEmpty guarantees the delete stage yields at least 0L. File-deletion results
        // follow, and everything is folded from 0L by LongSummer; ignoreElement then drops the
        // total.
        val sumCalls = deleteRows.defaultIfEmpty(
                0L).cast(Any::class.java)
            .concatWith(
                deleteFiles.map(
                    FileDeleter))
            .reduce(
                0L,
                LongSummer)
        return sumCalls.ignoreElement()
    }
}
