package app.catalog.actions

import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class FurnitureSingleSupplier(
    val appOpeningManager: AppOpeningManager,
    val furnitureSource: Single<Furniture>
) : () -> Disposable {
    /**
     * Each call subscribes to furnitureSource with a loaded consumer and an error consumer, both of
     * which hold this supplier.
     */
    override fun invoke(): Disposable = furnitureSource.subscribe(VisualizeFurnitureConsumer(this), FurnitureErrorConsumer(this))
}

/**
 * Shows an error from loading the furniture of a link through the opening manager.
 */
internal class FurnitureErrorConsumer(private val openingManager: AppOpeningManager) : Consumer<Throwable> {

    constructor(owner: FurnitureSingleSupplier) : this(owner.appOpeningManager)

    override fun accept(throwable: Throwable) {
        openingManager.showError(throwable)
    }
}
