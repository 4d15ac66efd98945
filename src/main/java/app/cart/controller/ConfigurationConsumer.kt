/*
 * An RxJava Consumer that passes each emitted value to controller.dispatchConfiguration, together
 * with the forEdit flag, catalog item and listener fixed at construction. The value is cast to
 * Configuration, so a value of any other type throws ClassCastException.
 */
package app.cart.controller

import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.objects.runtime.Configuration

internal class ConfigurationConsumer<T>(
    private val controller: CatalogControllerParametric, private val forEdit: Boolean,
    private val catalogItem: CatalogItem.CatalogItemAction, private val listener: (Configuration) -> Unit
) : io.reactivex.rxjava3.functions.Consumer<T> {
    override fun accept(configuration: T) {
        controller.dispatchConfiguration(
            configuration as Configuration,
            forEdit,
            catalogItem,
            listener
        )
    }
}
