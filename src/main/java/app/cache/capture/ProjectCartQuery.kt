/*
 * An Rx source that, on each subscription, queries the ids of the cart rows whose linked_project
 * equals linkedProjectId. It emits them as a single list and then completes.
 * CartMigration.removeProjectFromCart passes that list to CartItemsMapper for deletion.
 */
package app.cache.capture

import app.database.tables.QueryBuilder
import app.database.tables.TypedCursor
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

// Emits the ids of the cart items linked to the given project
class ProjectCartQuery<T> constructor(
    val owner: CartMigration,
    val linkedProjectId: Long?,
) :
    FlowableOnSubscribe<List<Long>> {
    override fun subscribe(subscriber: FlowableEmitter<List<Long>>) {
        val query = QueryBuilder(50, null)
        query.select(CartMigration.SCHEMA, true, "_id")
        query.from(CartMigration.SCHEMA)
        query.whereLongEqual(CartMigration.SCHEMA, "linked_project", linkedProjectId)
        owner.database().query(query.toString(), TypedCursor.DataType.LONG).use { cursor ->
            try {
                val items: MutableList<Long> = ArrayList()
                while (cursor.moveToNext()) {
                    items.add(cursor.getLong(0))
                }
                // A cancelled subscriber receives nothing, although the query has already run.
                if (subscriber.isCancelled) {
                    return
                }
                subscriber.onNext(items)
                subscriber.onComplete()
            } catch (e: Exception) {
                // Errors raised while reading rows go to onError. Errors from the query call
                // itself are thrown out of subscribe, where Flowable.create reports them.
                subscriber.onError(e)
            }
        }
    }
}
