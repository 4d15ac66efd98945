/*
 * Maps a configuration to VALID as soon as any model entry has file type "model" or "param", and
 * to NO_MODEL_ERROR when none does, including when the list is empty.
 */
package app.configurator2

import app.configurator2.ConfiguratorLoader.ModelValidationResult
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Function

class ModelStateMapper : Function<Configuration, ModelValidationResult> {
    override fun apply(configuration: Configuration): ModelValidationResult {
        for (document in configuration.structure().models()) {
            if (document.fileType() == "model") {
                return ModelValidationResult.VALID
            } else if (document.fileType() == "param") {
                return ModelValidationResult.VALID
            }
        }

        return ModelValidationResult.NO_MODEL_ERROR
    }

    /**
     * Stateless, so one shared instance can serve every caller; ValidityCheck creates its own.
     */
    companion object {
        @JvmField
        val INSTANCE: ModelStateMapper = ModelStateMapper()
    }
}
