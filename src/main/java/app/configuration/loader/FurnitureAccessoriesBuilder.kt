/*
 * Fills a ConfigurationVariantsBuilder for one furniture in combinatorics requests. It sets the
 * furniture id, derives the accessory and shade modes from the parent mapper's include and combine
 * flags, then hands the parent's include, option and exclude lists to the owner's fillRequest.
 */
package app.configuration.loader

import app.configuration.loading.ConfigurationLoader.AccessoryMode
import app.configuration.loading.ConfigurationLoader.ConfigurationVariantsBuilder
import app.configuration.loading.ConfigurationLoader.ShadeMode
import com.talrerel.osmose.core.model.objects.server.Furniture

internal class FurnitureAccessoriesBuilder(
    val parent: ScriptRunner.CombinatoricsRequestMapper,
    val furniture: Furniture,
) : (ConfigurationVariantsBuilder) -> Unit {
    override fun invoke(builder: ConfigurationVariantsBuilder) {
        with(builder) {
            furnitureId = furniture.id()
            accessoryMode =
                when {
                    // The combine flag counts only when includeAccessories is set: both give
                    // COMBINATORICS and include alone gives ALL_LOCATIONS. Include false gives
                    // NONE even when combine is true.
                    parent.includeAccessories.and(parent.combineAccessories) -> AccessoryMode.COMBINATORICS
                    parent.includeAccessories.and(!parent.combineAccessories) -> AccessoryMode.ALL_LOCATIONS
                    else -> AccessoryMode.NONE
                }
            shadeMode =
                when {
                    // Same rule for shades, except that include without combine gives SIMPLEST.
                    parent.includeShades.and(parent.combineShades) -> ShadeMode.COMBINATORICS
                    parent.includeShades.and(!parent.combineShades) -> ShadeMode.SIMPLEST
                    else -> ShadeMode.NONE
                }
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
