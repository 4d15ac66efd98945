package app.configurator2

import app.configurator2.ConfiguratorLoader.ModelValidationResult
import io.reactivex.rxjava3.functions.BiFunction

/**
 * Merges two validation results: the first one is kept unless it is valid,
 * in which case the second one is returned.
 */
internal object ValidationMerger : BiFunction<ModelValidationResult, ModelValidationResult, ModelValidationResult> {
    override fun apply(
        transformationValidity: ModelValidationResult,
        garnissageValidity: ModelValidationResult
    ): ModelValidationResult {
        var result = transformationValidity
        // An invalid first result always wins. The second result is only returned when the first
        // is VALID and the second is not.
        if (result == ModelValidationResult.VALID
                &&
            garnissageValidity != ModelValidationResult.VALID) result = garnissageValidity
        return result
    }
}
