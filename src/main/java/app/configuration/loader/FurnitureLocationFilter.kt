/*
 * Points a variants builder at one furniture id with AccessoryMode.ALL_LOCATIONS; both builder
 * fields are overwritten on every invocation.
 */
package app.configuration.loader

import app.configuration.loading.ConfigurationLoader.AccessoryMode
import app.configuration.loading.ConfigurationLoader.ConfigurationVariantsBuilder

class FurnitureLocationFilter(val furnitureId: Long) : (ConfigurationVariantsBuilder) -> Unit {
    override operator fun invoke(builder: ConfigurationVariantsBuilder) {
        builder.furnitureId = furnitureId
        builder.accessoryMode = AccessoryMode.ALL_LOCATIONS
    }
}
