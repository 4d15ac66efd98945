/*
 * Runs ModelBuilder.buildScene inside an RxJava Single and emits the resulting preload set. It
 * passes the regular and parametric configurations with their accessory and shade maps, the
 * documents and the automatic positioning flag. DownloadModelAction builds these inputs and
 * subscribes through Downloader.downloadPrepared.
 */
package app.configuration.loading.unloading

import app.configurator2.RetryWithDelay
import app.project.edit.PreloadSet
import app.common.Pair2
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/** Prepares the 3D data of the given configurations. */
class ConfigurationsSingle(
    private val regularConfigurations: List<Configuration>,
    private val accessories: Map<Configuration, List<Accessory>>,
    private val shades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
    private val parametricConfigurations: List<Configuration>,
    private val parametricAccessories: Map<Configuration, List<Accessory>>,
    private val parametricShades: Map<Configuration, List<Pair2<Shade, InstanceState>>>,
    private val documents: List<Document>,
    private val automaticPositioning: Boolean
) : SingleOnSubscribe<PreloadSet> {
    override fun subscribe(emitter: SingleEmitter<PreloadSet>) {
        try {
            // The regular and parametric groups are passed separately, each list paired with its
            // own accessory and shade maps keyed by configuration.
            val preloads = ModelBuilder.buildScene(
                regularConfigurations,
                accessories, shades,
                parametricConfigurations,
                parametricAccessories, parametricShades,
                documents,
                automaticPositioning
            )
            // A disposed emitter gets no result, since the subscriber no longer listens.
            if (!emitter.isDisposed) {
                emitter.onSuccess(preloads)
            }
        } catch (e: Exception) {
            // Uses the same error filter as ConfigurationCopySingle: SILENCE suppresses the error
            // and leaves the Single without a terminal event, while any other strategy forwards
            // it.
            if (RetryWithDelay.classifyError(e, true, -1).first != RetryWithDelay.ErrorStrategy.SILENCE) {
                emitter.onError(e)
            }
        }
    }
}
