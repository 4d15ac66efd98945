/*
 * Hands the downloaded catalogue accesses to the owner. If that handling throws, it takes the same
 * path as the download error consumer: credentials are cleared, the error is shown and the owner
 * is finished.
 */
package app.splashscreen.access

import app.catalog.access.CatalogAccess
import app.crash.report.CrashReport.ErrorReport
import app.crash.report.CrashReport.ReportType
import app.preferences.AppPreferences
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.Dispatchers

/**
 * Consommateur invoqué par la réception de la liste des associations du catalogue
 */
class CatalogAccessesConsumer(private val catalogAccess: CatalogAccessDownloadTask) : Consumer<List<CatalogAccess>> {
  override fun accept(list: List<CatalogAccess>) {
    try {
      catalogAccess.catalogAccess.onCatalogAccessesReceived(list)
    }
    catch (error: Throwable) {
      val owner = catalogAccess.catalogAccess
      owner.launcher.launchKeyed("EH", Dispatchers.Main) {
        AppPreferences.clearCredentials()
        if (error != null) owner.view.showError(ErrorReport(ReportType.DISPLAYED, error)) else owner.view.hideLoader()
        owner.finish()
      }
    }

  }
}
