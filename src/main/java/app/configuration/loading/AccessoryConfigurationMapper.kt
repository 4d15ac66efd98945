/*
 * Turns one (parent, accessory) pair into configurations that show that accessory alone on its
 * parent. It copies the held configuration and swaps its anchor documents for the parent's first
 * anchor. It then replaces all accessories and shades with a relocated copy of the accessory and
 * adds the default parts chosen by the owning builder. Shades are applied last, and only when the
 * builder's shade mode includes them.
 */
package app.configuration.loading

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.utils.parts.AutoApplyMode
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

class AccessoryConfigurationMapper(
    val outer: ConfigurationPipeline,
    val configuration: Configuration
) :
    Function<Pair<Modifiable, Accessory>, Flowable<Configuration>> {
    override fun apply(option: Pair<Modifiable, Accessory>): Flowable<Configuration> {
        val parent = option.first
        val accessory = option.second
        // Each call starts from copy() of the constructor-supplied configuration, because the same
        // mapper instance is applied to every pair the pipeline emits.
        val configuration = this.configuration.copy()

        val structure = configuration.structure()
        val models = structure.models()
        // Anchor documents are removed before the parent's anchor is added, so afterwards the only
        // anchor added here is the parent's first one, or none if it has none.
        models.removeIf(AnchorDocumentFilter)

        val anchors = parent.models("anchor")
        val anchor = anchors.firstOrNull()
        if (anchor != null) {
            models.add(anchor)
        }

        // The copy keeps the accessory's location targets and compatibility but takes a new
        // PartLocation with fixed values.
        val modifiedAccessory = accessory.copy(
            PartInstance.from(
                null,
                PartInstance.PartLocation(
                    1L,
                    -1L,
                    accessory.relationship().location().targets
                ),
                accessory.relationship().compatibility()
            )
        )
        // Clearing before storing leaves the relocated accessory as the only accessory, with no
        // shades, when default parts are computed.
        configuration.clearAccessories()
        configuration.clearShades()
        configuration.storeDisplayedPart(modifiedAccessory)

        val parts = outer.owner.owner
            .defaultPartsOnLoad(configuration, modifiedAccessory, AutoApplyMode.DEFAULT, emptyList())
        for (partInstance in parts) {
            // Returned accessories are stored only in fast-load mode. Shades are stored only when
            // their parent id resolves to a modifiable in this configuration, so shades whose
            // parent is absent are dropped.
            if (outer.owner.fastLoad && partInstance.partType() == ModelType.accessory) {
                partInstance.let { configuration.storeDisplayedPart(it as Accessory) }
            }
            if (partInstance.partType() == ModelType.shade &&
                configuration.modifiableForInstanceId(partInstance.relationship().location().parentId, false) != null) {
                partInstance.let { configuration.storeDisplayedPart(it as Shade) }
            }
        }

        // Every entry left in the list after applyShades is emitted; without shade mode exactly
        // one configuration is emitted.
        return if (outer.owner.shadeMode.includeShades) {
            val list = mutableListOf(configuration)
            outer.owner.applyShades(list, true)
            Flowable.fromIterable(list)
        } else {
            Flowable.just(configuration)
        }
    }

}
