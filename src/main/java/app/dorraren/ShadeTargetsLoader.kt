package app.dorraren

import app.dorraren.DorraRen.TargetsRequest
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Zone
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import ui.main.view.chooser.modes.ChooserMode

/**
 * Loads possible shade targets for a configuration's dressing.
 */
class ShadeTargetsLoader(protected val request: TargetsRequest) : (StorageManager) -> Maybe<*>? {

    /**
     * Returns null when the configuration or its dressing id is missing.
     */
    override fun invoke(manager: StorageManager): Maybe<*>? {
        val configuration =
            manager.projectProvider.configurations.get(request.instanceId) ?: return null

        val dressingId = configuration.furniture().dressingId() ?: return null

        val target = request.type

        // only the target types with ordinals 0 and 2 are supported
        when (target.ordinal) {
            0, 2 -> {
                // Target names narrow the lookup only in SHADE mode; in other modes the empty
                // array is passed and no name is applied.
                var orContexts = arrayOf<String>()
                if (request.mode == ChooserMode.SHADE) {
                    orContexts = request.targetNames().toTypedArray()
                }
                val targets = ArrayList<Any>()
                val modifiable: Modifiable = request.modifiable as Modifiable
                val result = modifiable.overridableTargets(
                    Modifiable.ModifiableType.SHADES,
                    *orContexts
                )
                targets.addAll(result)

                val targetResult = Zone.filterOverridableTargets(
                    targets,
                    request.targetFilteredLocations
                )
                // Stays null when the modifiable has no parent location, so the mapper receives no
                // guidance text.
                var guidanceWord: String? = null
                val location: AssemblyLocation? = (request.modifiable as Modifiable).parentLocation()
                if (location != null) {
                    guidanceWord = location.zonesGuidance()
                }

                return s1.b.a.f.f.b.r0(
                    Flowable.create(
                        ShadeFlow(this, targets, targetResult, dressingId, configuration),
                        BackpressureStrategy.BUFFER
                    )
                ).g(ShadeFlowMapper(this, guidanceWord)).toMaybe()
            }
            else -> throw IllegalArgumentException("Cannot load shades for the given target : $target")
        }
    }

}
