/*
 * Handles documents that failed to download. reportPendingErrors snapshots and clears the pending
 * ids held by Downloader and DocumentRepository. In debug mode it then schedules a background
 * DebugDownloadAction; otherwise it sends a silent crash report tagged with those ids. The
 * object's mutable flags carry state between calls: debugMode picks the branch, reportEnabled
 * gates openSplashScreen, and lastReportResult records the outcome of an empty check. Smaller
 * helpers build a report link, map business types to a path and a label, and locate the HTML
 * report file.
 */
package app.catalog.actions

import android.app.Activity
import app.common.Pair2 as Tuple
import app.common.function.Callback
import app.controller2.AppController
import app.crash.report.CrashReport
import app.crash.report.ExtraHeaderLog
import app.crash.report.MessageLog
import app.core.common.data.database.AppDatabaseHolder
import app.datalayer.cached.DocumentRepository
import app.drawer.BaseActivity
import app.configurator2.Downloader
import app.configurator2.SubscriptionBag
import app.main.MainView
import app.preferences.AppPreferences
import app.configurator3.showSnackbar
import com.google.android.material.snackbar.Snackbar
import com.google.common.base.Joiner
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

object BugReportHelper {
    // Debug report settings
    @JvmField
    var lastReportResult: Boolean? = null
    @JvmField
    var reportEnabled = false
    @JvmField
    var debugMode = false
    @JvmField
    var hasPendingReport = false

    /**
     * Builds a report link locator
     */
    fun buildReportLink(location: String?, type: String?, id: Long): String? {
        // Null unless both location and type are given; e.g. location "L/", type "shades", id 7
        // gives ` <a target="_blank" href="L/shades/7">Sur gestion</a>`, with a leading space so
        // it can be appended to text.
        var result: String? = null
        if (location != null && type != null) {
            val prefix =
                " <a target=\"_blank\" href=\"$location$type/"
            result = prefix + id + "\">Sur gestion</a>"
        }
        return result
    }

    /**
     * Resolves the business type to translated and path components
     */
    fun resolveTypeLabel(type: String): Pair<String?, String?> {
        // First is the path segment used as the type in buildReportLink, null when the type has
        // none. Second is a French label fragment. Unknown types get a null path and the raw type
        // as label. "catalog" maps to an empty segment, not null.
        return when (type) {
            "accessory" -> Pair("accessories", " de l'accessoire ")
            "collection" -> Pair("collections", " de la collection ")
            "apppersonalization" -> Pair(null, " de la personnalisation ")
            "markerset" -> Pair(null, " du marqueur ")
            "furniture" -> Pair("furnitures", " du meuble ")
            "homepage" -> Pair("homepages", " de la page d'accueil ")
            "shortcut" -> Pair(null, " du raccourci ")
            "category" -> Pair("categories", " de la catégorie ")
            "shade" -> Pair("shades", " du coloris ")
            "theme" -> Pair(null, " du thème ")
            "trend" -> Pair("trends", " de la tendance ")
            "structure" -> Pair("structures", " de la structure ")
            "accessorization::theme" -> Pair(null, " du thème d'assemblage ")
            "capture" -> Pair("captures", " de la capture serveur ")
            "catalog" -> Pair("", " du catalogue ")
            "pointofinformation" -> Pair(null, " du point d'information ")
            else -> Pair(null, type)
        }
    }

    /**
     * Location of the HTML bug report in the downloads directory
     */
    fun getReportFile(): File {
        // Only builds the path under the downloads external directory; neither the folder nor the
        // file is created here.
        val provider = Model.files()
        val parent = provider.externalDirectoryFor(ExternalDirectoryType.DOWNLOADS)
        val reportDirectory = File(parent, "Rapports de bugs")
        return File(reportDirectory, "Rapport.html")
    }

    /**
     * Opens the splash screen
     */
    fun openSplashScreen(activity: Activity) {
        // Does nothing unless reportEnabled is set. Sync errors are cast to Throwable and sent as
        // a silent crash report. Credentials are cleared after the sync call and before the splash
        // screen launches.
        if (reportEnabled) {
            AppDatabaseHolder.instance!!.preferences
                .sync(true, null, object : Callback<Any> {
                    override fun call(error: Any) {
                        val silentError = error as Throwable
                        CrashReport.ErrorReport(CrashReport.ReportType.SILENT, silentError).report()
                    }
                })

            AppPreferences.clearCredentials()

            // Go for the splash screen
            SplashScreenActivity.launch(
                activity,
                SplashScreenActivity.defaultDownloadMode()
            )
        }
    }

    /**
     * Lists the pending errors and sends them
     */
    fun reportPendingErrors(
        subscriptions: SubscriptionBag,
        errorHandler: (CrashReport.ErrorReport) -> Unit,
        messageHandler: ((String) -> Unit)?,
        activity: Activity,
    ) {
        // Copies are taken before the sources are cleared below, so the ids passed on survive the
        // clear.
        val names = Downloader.activeIds.toSet()
        val paths = DocumentRepository.pendingDocuments.toSet()
        // Outside debug mode, an empty check returns without any feedback. In debug mode, it
        // removes any old report file, reports the result, then tries openSplashScreen, which
        // still needs reportEnabled.
        if (names.isEmpty() && paths.isEmpty()) {
            if (debugMode) {
                lastReportResult = null
                val reportFile = getReportFile()
                if (reportFile.exists()) reportFile.delete()
                if (activity is BaseActivity) {
                    (activity as MainView).showSnackbar("Aucune erreur détectée", Snackbar.LENGTH_INDEFINITE)
                } else {
                    lastReportResult = false
                }
                openSplashScreen(activity)
            }
            return
        }
        Downloader.activeIds.clear()
        DocumentRepository.pendingDocuments.clear()
        // The task is registered under the key "DEBUG_DOWNLOAD", with the active ids as missing
        // documents and the pending documents as duplicates, and no completion callback.
        if (debugMode) {
            subscriptions.replaceWith(
                "DEBUG_DOWNLOAD",
                DebugDownloadAction(names, paths, null, errorHandler, activity)
            )
        } else {
            // The header log holds the ids joined by commas, e.g. ids 3 and 8 give "3,8". A
            // failure while writing the tags is swallowed, so errorHandler still receives the
            // report.
            val error = IllegalStateException("Failed to download some documents")
            val errorReport = CrashReport.ErrorReport(CrashReport.ReportType.SILENT, error)
            val headerLog = ExtraHeaderLog(
                MessageLog(Joiner.on(",").join(names))
            )
            try {
                val lines = ArrayList<String>()
                headerLog(lines)
                AppController.appImplementation.setTags(lines)
            } catch (ignored: Throwable) {
            }
            errorHandler(errorReport)
        }
    }

    /**
     * Runs the bug report writer in the background
     */
    class DebugDownloadAction(
        val missingDocuments: Set<Long>,
        val duplicates: Set<Tuple<Long, String>>,
        val callback: ((Any?) -> Unit)?,
        val onError: (CrashReport.ErrorReport) -> Unit,
        val activity: Activity,
    ) : () -> Disposable {
        /**
         * Runs BugReportWriter on the computation scheduler. Completion goes to ReportNotifier and
         * errors to SilentErrorConsumer; both get this action to reach its fields. The returned
         * Disposable lets the subscription bag cancel the task.
         */
        override fun invoke(): Disposable {
            return Completable.fromRunnable(BugReportWriter(this))
                .subscribeOn(Schedulers.computation())
                .subscribe(ReportNotifier(this), SilentErrorConsumer(this))
        }
    }
}
