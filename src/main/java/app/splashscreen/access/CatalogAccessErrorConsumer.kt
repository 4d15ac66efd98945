/*
 * Handles a failed catalogue-access download on the main dispatcher. It clears the stored
 * credentials, shows the error on the owner's view and then finishes the owner.
 */
package app.splashscreen.access

import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import app.preferences.AppPreferences
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.Dispatchers

/**
 * Consommateur invoqué lors de la réception d'une erreur de téléchargement
 * des associations du catalogue
 */
class CatalogAccessErrorConsumer(private val catalogAccess: CatalogAccessDownloadTask) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    val owner = catalogAccess.catalogAccess
    // The view work is moved to Dispatchers.Main so the view is touched on the main thread,
    // whatever thread delivers the error.
    owner.launcher.launchKeyed("EH", Dispatchers.Main) {
      AppPreferences.clearCredentials()
      if (error != null) owner.view.showError(ErrorReport(ReportType.DISPLAYED, error)) else owner.view.hideLoader()
      owner.finish()
    }
  }
}
