package app.configuration.loading.unloading

import app.configurator2.RetryWithDelay
import app.project.edit.PreloadSet
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

class ConfigurationCopySingle(
    private val configuration: Configuration,
    private val parts: List<UsableData>,
    private val extras: List<UsableData>
) : SingleOnSubscribe<PreloadSet> {
    /**
     * Prepares the preloads for one configuration. configurationCopy refers to the same object,
     * not a copy.
     */
    override fun subscribe(emitter: SingleEmitter<PreloadSet>) {
        try {
            val configurationCopy = configuration
            with(ModelBuilder2.instance) {
                val preloadSet = prepare(configurationCopy, parts, extras)
                if (!emitter.isDisposed) {
                    emitter.onSuccess(preloadSet)
                }
            }
        } catch (e: Exception) {
            // Silenced errors are not emitted, so a subscriber then gets neither success nor
            // failure.
            if (RetryWithDelay.classifyError(e, true, -1).first != RetryWithDelay.ErrorStrategy.SILENCE) {
                emitter.onError(e)
            }
        }
    }
}
