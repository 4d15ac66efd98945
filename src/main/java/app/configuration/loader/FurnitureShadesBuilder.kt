/*
 * Fills a ConfigurationVariantsBuilder for one furniture in simplest requests. Accessory mode is
 * always SIMPLEST, and shade mode is SIMPLEST or NONE following the parent's includeShades flag.
 * The parent's accessory and shade lists then go to the owner's fillRequest.
 */
package app.configuration.loader

import app.configuration.loading.ConfigurationLoader.AccessoryMode
import app.configuration.loading.ConfigurationLoader.ConfigurationVariantsBuilder
import app.configuration.loading.ConfigurationLoader.ShadeMode
import com.talrerel.osmose.core.model.objects.server.Furniture

internal class FurnitureShadesBuilder(
    val parent: ScriptRunner.SimplestRequestMapper,
    val furniture: Furniture,
) : (ConfigurationVariantsBuilder) -> Unit {
    override fun invoke(builder: ConfigurationVariantsBuilder) {
        with(builder) {
            furnitureId = furniture.id()
            accessoryMode = AccessoryMode.SIMPLEST
            shadeMode = if (parent.includeShades) ShadeMode.SIMPLEST else ShadeMode.NONE
            parent.owner.fillRequest(
                builder,
                parent.includedAccessories,
                parent.accessoryOptions,
                parent.excludedAccessories,
                parent.includedShades,
                parent.excludedShades,
            )
        }
    }
}
