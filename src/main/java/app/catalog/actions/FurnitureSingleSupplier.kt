package app.catalog.actions

import com.talrerel.osmose.android.util.AppOpeningManager
import s1.b.a.b.c0
import s1.b.a.c.c

class FurnitureSingleSupplier(
    val appOpeningManager: AppOpeningManager,
    val furnitureSource: c0
) : () -> c {
    /**
     * Each call runs i on furnitureSource with a loaded consumer and an error consumer, both of
     * which hold this supplier.
     */
    override fun invoke(): c = furnitureSource.i(FurnitureLoadedConsumer(this), FurnitureErrorConsumer(this))
}
