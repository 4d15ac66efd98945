/*
 * Builds, lazily, the shade chooser for the configuration named by the loading info, provided its
 * furniture has a dressing. Zone targets of the modifiable are gathered, filtered against the
 * requested targets and emitted through a buffered flow. They are then collected into a list and
 * mapped, together with an optional guidance word, into a chooser configuration. Null means there
 * is no configuration or no dressing; an unsupported target type throws at call time.
 */
package app.dorraren

import app.dorraren.DorraRen.ChooserConfiguration
import app.dorraren.DorraRen.PartLoadingInfo
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Zone
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import app.visualization.selection.EditRecorder.ChangeType

/**
 * Loads possible shade targets for a configuration's dressing.
 */
class ShadeTargetsLoader(val loadingInfo: PartLoadingInfo) : (ConfiguratorController) -> Maybe<ChooserConfiguration>? {

    override fun invoke(manager: ConfiguratorController): Maybe<ChooserConfiguration>? {
        val configuration =
            manager.sceneController.currentState.getConfiguration(loadingInfo.id) ?: return null

        val dressingId = configuration.furniture().dressingId() ?: return null

        val target = loadingInfo.target

        // only the target types with ordinals 0 and 2 are supported
        when (target.ordinal) {
            0, 2 -> {
                // Target names narrow the zones only in SHADE mode; in any other mode the empty
                // array is passed, so no names are given.
                var orContexts = arrayOf<String>()
                if (loadingInfo.mode == ChangeType.SHADE) {
                    orContexts = loadingInfo.targetNames.toTypedArray()
                }
                val targets = ArrayList<Zone>()
                // The cast throws ClassCastException when the modifiable is not a Modifiable; the
                // same object is cast again below to get the parent location.
                val modifiable: Modifiable = loadingInfo.modifiable as Modifiable
                val result = modifiable.overridableTargets<Zone>(
                    Modifiable.ModifiableType.SHADES,
                    *orContexts
                )
                targets.addAll(result)

                val targetResult = Zone.filterOverridableTargets(
                    targets,
                    loadingInfo.targets
                )
                // Without a parent location, the mapper receives null as the guidance word.
                var guidanceWord: String? = null
                val location: AssemblyLocation? = (loadingInfo.modifiable as Modifiable).parentLocation()
                if (location != null) {
                    guidanceWord = location.zonesGuidance()
                }

                return Flowable.create(
                        ShadeFlow(this, targets, targetResult, dressingId, configuration),
                        BackpressureStrategy.BUFFER
                    ).toList().map(ShadeFlowMapper(this, guidanceWord)).toMaybe()
            }
            else -> throw IllegalArgumentException("Cannot load shades for the given target : $target")
        }
    }

}
