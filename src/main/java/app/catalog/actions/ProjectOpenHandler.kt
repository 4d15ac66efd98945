/*
 * File-picker selection listener that loads a single chosen project file. It replaces the
 * "ProjectReading" entry in the shared SubscriptionBag with a FileSaveSingle. On success that
 * FileSaveSingle hands the result to ProjectLoadConsumer as a clean load with transformations; on
 * failure it uses SilentErrorConsumer.
 */
package app.catalog.actions

import app.configurator.ConfigurationSession.ChangeKind
import app.configurator2.FileSaveSingle
import app.configurator2.ProjectLoadConsumer
import app.configurator2.SubscriptionBag
import app.crash.report.CrashReport
import app.crash.report.CrashReport.ErrorReport
import com.github.angads25.filepicker.controller.DialogSelectionListener
import io.reactivex.rxjava3.functions.Consumer
import java.io.File

class ProjectOpenHandler(
    private val subscriptions: SubscriptionBag
) : DialogSelectionListener {
    /**
     * Errors become a SILENT crash report that is reported immediately.
     */
    object SilentErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ErrorReport(CrashReport.ReportType.SILENT, throwable).report()
        }
    }

    override fun onSelectedFilePaths(paths: Array<String>) {
        // A selection of zero paths or of several paths is ignored.
        if (paths.size == 1) {
            val file = File(paths[0])
            val onError = SilentErrorConsumer
            val onSuccess = ProjectLoadConsumer(subscriptions, ChangeKind.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS)
            subscriptions.replaceWith("ProjectReading", FileSaveSingle(file, onSuccess, onError))
        }
    }
}
