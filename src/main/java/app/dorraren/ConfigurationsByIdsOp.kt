/*
 * Looks up the configurations listed in a config point and yields their overridable targets as a
 * Single. The lookup happens immediately on invoke, while the target computation is deferred to
 * subscription through a callable.
 */
package app.dorraren

import app.configuration.ConfigPoint
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import io.reactivex.rxjava3.core.Single

class ConfigurationsByIdsOp(val configPoint: ConfigPoint) :
    (ConfiguratorController) -> Single<List<ConfigurableTarget<*>>> {

    override fun invoke(manager: ConfiguratorController): Single<List<ConfigurableTarget<*>>> {
        // Fails only when none of the configurations exists.
        val configurations = ArrayList<Configuration>()
        // Ids without a configuration in the current state are skipped, so ids 1, 2 and 3 with
        // only 2 present yield a one-element list.
        for (instanceId in configPoint.configurationIds) {
            val configId = instanceId.toLong()
            val configuration = manager.sceneController.currentState.getConfiguration(configId)
            if (configuration != null) {
                configurations.add(configuration)
            }
        }
        return if (configurations.isEmpty()) {
            Single.error(IllegalStateException("No configuration for instance id " + configPoint.configurationIds))
        } else Single.fromCallable(CommonTargetsCallable(this, configurations))
    }
}
