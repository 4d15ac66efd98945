/*
 * Builds, lazily, the accessory chooser for the configuration named by the loading info. It
 * collects the modifiable's accessory targets limited to the given target names and filters them
 * against the requested targets. It then streams part instances through a buffered emitter,
 * gathers them into one list and maps that list into a chooser configuration. Null means there is
 * no configuration or its furniture has no assembly; an unsupported target type throws at call
 * time rather than inside the returned Maybe.
 */
package app.dorraren

import app.dorraren.DorraRen.ChooserConfiguration
import app.dorraren.DorraRen.PartLoadingInfo
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe

/**
 * Loads possible accessory targets for a configuration's furniture.
 */
class AccessoryTargetsLoader(val loadingInfo: PartLoadingInfo) : (ConfiguratorController) -> Maybe<ChooserConfiguration>? {

    override fun invoke(manager: ConfiguratorController): Maybe<ChooserConfiguration>? {
        val configuration =
            manager.sceneController.currentState.getConfiguration(loadingInfo.id) ?: return null

        val assemblyId = configuration.furniture().assemblyId() ?: return null
        // only the target types with ordinals 0 and 2 are supported
        when (loadingInfo.target.ordinal) {
            0, 2 -> {
                val targets = ArrayList<AssemblyLocation>()
                // The cast throws ClassCastException if the loading info carries an object that is
                // not a Modifiable.
                val modifiable: Modifiable = loadingInfo.modifiable as Modifiable
                val result = modifiable.overridableTargets<AssemblyLocation>(
                    Modifiable.ModifiableType.ACCESSORIES,
                    *loadingInfo.targetNames.toTypedArray()
                )
                targets.addAll(result)
                val targetResult = AssemblyLocation.filterOverridableTargets(
                    targets,
                    loadingInfo.targets
                )
                return Flowable.create(
                        PartInstanceEmitter(this, targets, targetResult, assemblyId, configuration),
                        BackpressureStrategy.BUFFER
                    ).toList().map(ChooserSectionsMapper(this)).toMaybe()
            }
            else -> throw IllegalArgumentException("Unsuported target type : " + loadingInfo.target)
        }
    }

}
