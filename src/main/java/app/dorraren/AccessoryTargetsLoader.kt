package app.dorraren

import app.dorraren.DorraRen.TargetsRequest
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe

/**
 * Loads possible accessory targets for a configuration's furniture.
 */
class AccessoryTargetsLoader(protected val request: TargetsRequest) : (StorageManager) -> Maybe<*>? {

    /**
     * Returns null, not an empty Maybe, when the configuration or its furniture assembly is
     * absent.
     */
    override fun invoke(manager: StorageManager): Maybe<*>?{
        val configuration =
            manager.projectProvider.configurations.get(request.instanceId) ?: return null

        val assemblyId = configuration.furniture().assemblyId() ?: return null
        // only the target types with ordinals 0 and 2 are supported
        when (request.type.ordinal) {
            0, 2 -> {
                val targets = ArrayList<Any>()
                val modifiable: Modifiable = request.modifiable as Modifiable
                // Accessory targets are looked up under every requested target name.
                val result = modifiable.overridableTargets(
                    Modifiable.ModifiableType.ACCESSORIES,
                    *request.targetNames().toTypedArray()
                )
                targets.addAll(result)
                // Filtering is done per assembly location, unlike shades, which filter per zone.
                val targetResult = AssemblyLocation.filterOverridableTargets(
                    targets,
                    request.targetFilteredLocations
                )
                return s1.b.a.f.f.b.r0(
                    Flowable.create(
                        ShadeTargetsLoaderHelper(this, targets, targetResult, assemblyId, configuration),
                        BackpressureStrategy.BUFFER
                    )
                ).g(AccessoryTargetsMapper(this)).toMaybe()
            }
            else -> throw IllegalArgumentException("Unsuported target type : " + request.type)
        }
    }

}
