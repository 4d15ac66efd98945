/*
 * Controller callback that builds a DISPLAYED ErrorReport from the throwable. It sets the report's
 * message to the text Model.instance() gives for the Strings key and hands the report to the app
 * implementation's showError.
 */
package app.configuration.loading.unloading

import app.controller2.AppController
import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings

/** Shows a load error to the user, with the localized message of [error]. */
class ErrorDisplayAction(private val e: Throwable, private val error: Strings) : (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController) {
        AppController.appImplementation.showError(
            ErrorReport(ReportType.DISPLAYED, e).withMessage(Model.instance().text(error))
        )
    }
}
