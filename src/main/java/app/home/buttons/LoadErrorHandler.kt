/*
 * Handles a failed furniture load for a photo point. It clears the current furniture, deselects
 * the point and closes popups. It then appends the photo point and furniture ids to the app log
 * and shows a silent error report through the fragment's controller.
 */
package app.home.buttons

import app.controller2.AppController
import app.crash.report.CrashReport
import app.crash.report.ExtraHeaderLog
import app.crash.report.MessageLog
import io.reactivex.rxjava3.functions.Consumer

class LoadErrorHandler<T>(
    private val owner: PhotoPointHolder
) : Consumer<T> where T : Throwable {
    override fun accept(item: T) {
        with(owner.fragment) {
            currentFurniture = null
            homeController!!.selectPoint(owner.fragment, null)
            withView(ResetAnimationAction)

            // A null controller throws here, before any log lines are written.
            val controller = controller!!
            val report = CrashReport.ErrorReport(CrashReport.ReportType.SILENT, item)
            val photoPointLog = ExtraHeaderLog(MessageLog("PhotoPOI : ${owner.photoPoint.id}"))
            // Each log gets its own try, so a failure in the first still lets the second log and
            // the error display run.
            try {
                val lines = ArrayList<String>()
                photoPointLog(lines)
                AppController.getInstance().addLogLines(lines)
            } catch (e: Throwable) {
                // failures while adding log lines are ignored
            }
            val furnitureLog = ExtraHeaderLog(MessageLog("Furniture : ${owner.photoPoint.furnitureId}"))
            try {
                val lines = ArrayList<String>()
                furnitureLog(lines)
                AppController.getInstance().addLogLines(lines)
            } catch (e: Throwable) {
                // failures while adding log lines are ignored
            }

            controller.showError(report)
        }
    }
}
