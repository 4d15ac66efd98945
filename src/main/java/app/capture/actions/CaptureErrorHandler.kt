/*
 * Failure callback for capture commands. It shows a displayed error built from the localized
 * capture-creation message and then closes every open dialog, including the capture dialog that
 * RequestCaptureAction opens before queueing its command.
 */
package app.capture.actions

import app.command.ModelUtils.ErrorCallback
import app.controller2.AppController
import app.crash.report.CrashReport
import app.errors.ChainedException
import app.dorraren.ConfiguratorController
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings

internal class CaptureErrorHandler(val controller: ConfiguratorController) : ErrorCallback {
    override fun onError(e: Exception?) {
        AppController.getAppImplementation().showError(
            CrashReport(
                CrashReport.ReportType.DISPLAYED,
                ChainedException(
                    Model.instance().text(Strings.ERROR_CAPTURE_CREATION)
                ),
                null
            ).report
        )
        // Closing the dialogs also lifts the open-dialog guard that otherwise blocks new capture,
        // cancel and release requests.
        controller.dialogManager.closeAllDialogs()
    }
}
