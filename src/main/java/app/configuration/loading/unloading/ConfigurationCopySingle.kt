/*
 * Wraps ModelBuilder.createSingleScene as the body of an RxJava Single, building a preload set for
 * one configuration with its accessories and its shade and instance-state pairs, then emitting it
 * once.
 */
package app.configuration.loading.unloading

import app.common.Pair2
import app.configurator2.RetryWithDelay
import app.project.edit.PreloadSet
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

class ConfigurationCopySingle(
    private val configuration: Configuration,
    private val parts: List<Accessory>,
    private val extras: List<Pair2<Shade, InstanceState>>
) : SingleOnSubscribe<PreloadSet> {
    override fun subscribe(emitter: SingleEmitter<PreloadSet>) {
        try {
            val configurationCopy = configuration
            with(ModelBuilder) {
                val preloadSet = createSingleScene(configurationCopy, parts, extras)
                // Skips the result when the subscriber has already disposed.
                if (!emitter.isDisposed) {
                    emitter.onSuccess(preloadSet)
                }
            }
        } catch (e: Exception) {
            // Errors go to the subscriber unless classifyError rates them SILENCE. In that case
            // nothing is emitted, so the Single ends with neither a value nor an error.
            if (RetryWithDelay.classifyError(e, true, -1).first != RetryWithDelay.ErrorStrategy.SILENCE) {
                emitter.onError(e)
            }
        }
    }
}
