/*
 * Persists the validated session through ConfiguratorLoader and passes any exception from that
 * call to the owning ValidityCheck's onError.
 */
package app.configurator2

import app.configurator.ConfigurationSession
import io.reactivex.rxjava3.functions.Consumer

class StateConsumer constructor(private val owner: ValidityCheck) : Consumer<ConfigurationSession> {
    override fun accept(stateToDisplay: ConfigurationSession) {
        try {
            ConfiguratorLoader.persist(stateToDisplay)
        } catch (e: Exception) {
            owner.onError.accept(e)
        }
    }
}
