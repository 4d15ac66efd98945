/*
 * Subscribes to furnitureSingle when invoked, with FurnitureOpenConsumer (given this fetcher)
 * handling the value and FurnitureErrorConsumer (given openingManager) handling errors, and
 * returns the subscription's Disposable.
 */
package app.catalog.actions

import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

internal class HelpPageFetcher(
    val openingManager: AppOpeningManager, val furnitureSingle: Single<Furniture>
) : () -> Disposable {

    override fun invoke(): Disposable =
        furnitureSingle.subscribe(FurnitureOpenConsumer(this), FurnitureErrorConsumer(openingManager))
}
