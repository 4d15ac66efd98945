/*
 * Computes, when called, the targets that can be overridden across a set of configurations, with
 * accessories and shades included according to the config point type's flags.
 */
package app.dorraren

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurableTarget
import com.talrerel.osmose.core.model.objects.runtime.configuration.ConfigurationTargets
import java.util.concurrent.Callable

class CommonTargetsCallable(private val parent: ConfigurationsByIdsOp,
                            private val configurations: List<Configuration>) : Callable<List<ConfigurableTarget<*>>> {

    override fun call(): List<ConfigurableTarget<*>> {
        val includeAccessories: Boolean = parent.configPoint.type.includeAccessories
        val includeShades: Boolean = parent.configPoint.type.includeShades
        // A single configuration uses its own overridable targets directly; any other count goes
        // through commonTargetsOf with the last flag set to false.
        return if (configurations.size == 1) {
            configurations[0]
                .targets
                .allOverridableTargets(includeAccessories, includeShades)
        } else {
            ConfigurationTargets.commonTargetsOf(
                    configurations,
                    includeAccessories, includeShades,
                    false)
        }
    }
}
