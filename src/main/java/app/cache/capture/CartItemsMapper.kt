/*
 * Adapts CartMigration.removeItems to an Rx Function, so a stream of id lists can be flatMapped
 * into deletions.
 */
package app.cache.capture

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

class CartItemsMapper constructor(val table: CartMigration) : Function<List<Long>, Completable> {
    override fun apply(cartItemIds: List<Long>): Completable {
        return table.removeItems(cartItemIds)
    }
}
