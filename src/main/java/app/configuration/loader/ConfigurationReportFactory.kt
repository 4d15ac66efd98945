package app.configuration.loader

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.rxjava3.functions.Function
import unnamed.ShadeOrAccessoryResolver

/**
 * Builds a report for a given configuration
 */
class ConfigurationReportFactory(val owner: ConfigurationLoader) : Function<Any, Any> {
    /**
     * Detailed mode adds the default accessories and shades to the report; both modes name config
     * targets and config choices when the script is the config choices report.
     */
    override fun apply(t: Any): Any {
        // Input must be a Configuration, otherwise the cast throws.
        val configuration = t as Configuration
        val report = ConfigurationReport(configuration)
        if (owner.scope.isDetailed) {
            report.generateData(ShadeOrAccessoryResolver.ACCESSORIES, ShadeOrAccessoryResolver.SHADES, owner.useConfig)
        } else {
            report.generateData(null, null, owner.useConfig)
        }
        return report
    }
}
