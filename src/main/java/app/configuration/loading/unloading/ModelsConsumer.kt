package app.configuration.loading.unloading

import com.talrerel.osmose.core.model.objects.server.BasePart
import app.common.Pair2
import app.project.edit.PartAddingData

/**
 * Each accepted value must be a Pair2 of a BasePart<*> list and a PreloadSet.
 */
class ModelsConsumer<T>(val model: ConfiguratorModel, val selection: PartAddingData, val pendingParts: MutableSet<BasePart<*>>) : io.reactivex.rxjava3.functions.Consumer<Any> {
    override fun accept(data: Any) {
        val partsAndModels = data as Pair2<Any, Any>
        // The handling is deferred to the model's controller rather than run on the calling
        // thread.
        model.withController(PartModelLoadedAction(this, partsAndModels))
    }
}
