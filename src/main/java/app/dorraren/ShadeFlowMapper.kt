/*
 * An RxJava map step that wraps the collected zone groups into a chooser configuration for the
 * shades tab. It carries the given guidance, which may be null, and the owner's loading info.
 */
package app.dorraren

import app.dorraren.DorraRen.ChooserConfiguration
import app.dorraren.DorraRen.ChooserTab
import app.dorraren.DorraRen.PartGroup
import io.reactivex.rxjava3.functions.Function

/**
 * Builds the shade chooser from the zones' part groups, with the guidance of the location that
 * holds the zones.
 */
class ShadeFlowMapper(
    private val owner: ShadeTargetsLoader,
    private val guidance: String?
) : Function<List<PartGroup>, ChooserConfiguration> {
    override fun apply(groups: List<PartGroup>) =
        ChooserConfiguration(ChooserTab.SHADES, groups, guidance, owner.loadingInfo)
}
