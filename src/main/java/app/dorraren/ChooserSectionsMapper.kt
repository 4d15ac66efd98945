/*
 * Maps the emitted part groups to an accessories-tab ChooserConfiguration that carries the owner's
 * current loadingInfo. Guidance comes from the group only when exactly one exists, so an empty
 * list gives null.
 */
package app.dorraren

import app.dorraren.DorraRen.ChooserConfiguration
import app.dorraren.DorraRen.ChooserTab
import app.dorraren.DorraRen.PartGroup
import io.reactivex.rxjava3.functions.Function

class ChooserSectionsMapper(private val owner: AccessoryTargetsLoader) : Function<List<PartGroup>, ChooserConfiguration> {
    override fun apply(t: List<PartGroup>) = t.let {
        ChooserConfiguration(
            ChooserTab.ACCESSORIES,
            it,
            when (it.size) {
                1 -> it.first().guidance
                else -> null
            },
            owner.loadingInfo
        )
    }
}
