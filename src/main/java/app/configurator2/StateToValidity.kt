/*
 * Turns the merged validation result into the next step of ValidityCheck: ordinal 0 emits the
 * owner's session, ordinal 1 fails with a ValidationException carrying the no-model text, and any
 * other ordinal fails with a RuntimeException carrying the generic text.
 */
package app.configurator2

import app.configurator.ConfigurationSession
import app.configurator2.ConfiguratorLoader.ModelValidationResult
import app.errors.ValidationException
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class StateToValidity(private val owner: ValidityCheck) : Function<ModelValidationResult, Observable<ConfigurationSession>> {
    override fun apply(validity: ModelValidationResult): Observable<ConfigurationSession> {
        // branches follow the declaration order of ModelValidationResult
        return when (validity.ordinal) {
            0 -> Observable.just(owner.state)
            // An error ends the stream, so StateConsumer never runs and the subscriber's onError
            // gets it.
            1 -> Observable.error(ValidationException(Model.instance().text(Strings.ERROR_NO_MODEL)))
            else -> Observable.error(RuntimeException(Model.instance().text(Strings.ERROR_GENERIC)))
        }
    }
}
