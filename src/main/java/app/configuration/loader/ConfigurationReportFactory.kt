package app.configuration.loader

import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ConfigurationReport
import io.reactivex.rxjava3.functions.Function
import unnamed.ReportDefaults

/**
 * Builds a report for a given configuration
 */
class ConfigurationReportFactory(val owner: ConfigurationLoader) : Function<Any, Any> {
    /**
     * Detailed mode adds the default accessories and shades to the report; both modes collect
     * problems into the runner's errors list.
     */
    override fun apply(t: Any): Any {
        // Input must be a Configuration, otherwise the cast throws.
        val configuration = t as Configuration
        val report = ConfigurationReport(configuration)
        if (owner.owner.reportMode.isDetailed) {
            report.generateData(ReportDefaults.ACCESSORIES, ReportDefaults.SHADES, owner.owner.errors)
        } else {
            report.generateData(null, null, owner.owner.errors)
        }
        return report
    }
}
