/*
 * Adapts accessory loading to an RxJava Flowable: on each subscription, the stored configuration,
 * location and compatibility go to the loader with FillMode.NOTHING, along with the emitter.
 */
package app.datalayer.cached

import app.targets.loader.FillMode
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Source providing [Accessory]. Used with rx.
 */
class AccessorySource internal constructor(
    private val loader: AccessoryLoader,
    private val configuration: Configuration,
    private val location: PartInstance.PartLocation,
    private val compatibility: PartInstance.PartCompatibility) : FlowableOnSubscribe<Accessory> {

    override fun subscribe(emitter: FlowableEmitter<Accessory>) {
        // Nothing here signals items, errors or completion; all emitter calls are left to
        // loadAccessories.
        loader.loadAccessories(configuration, location, compatibility, FillMode.NOTHING, emitter)
    }
}
