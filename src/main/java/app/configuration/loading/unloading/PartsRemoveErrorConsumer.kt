/*
 * Turns a failed part removal into one queued error report for the parts still held in the shared
 * set.
 */
package app.configuration.loading.unloading

import app.project.edit.PartRemovingData
import com.talrerel.osmose.core.model.objects.server.BasePart
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a failed part removal: the parts not yet removed are reported as one unloading error
 * on the controller, then forgotten so they are not reported twice.
 */
internal class PartsRemoveErrorConsumer(
    private val model: ConfiguratorModel,
    private val request: PartRemovingData,
    private val parts: MutableSet<BasePart<*>>
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // The report waits for the operation queue. The set is read and cleared only when that
        // operation runs, so parts added or removed in the meantime change what is reported.
        model.enqueueOperation { controller ->
            model.reportPartError(
                controller,
                throwable,
                request.config.instanceId(),
                parts.toList(),
                request.chooserItem,
                false,
                true,
                request.keepConfigurations
            )
            parts.clear()
        }
    }
}
