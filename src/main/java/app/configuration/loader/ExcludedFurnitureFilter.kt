/*
 * Passes a Furniture through a reactive filter only when its internal reference is absent from the
 * batch's productsToExclude list.
 */
package app.configuration.loader

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Predicate

internal class ExcludedFurnitureFilter(
    val batch: ConfigurationBatch,
) : Predicate<Furniture> {
    override fun test(furniture: Furniture): Boolean = !batch.productsToExclude.contains(furniture.internalReference())
}
