package app.splashscreen.access

import app.crash.report.CrashReport.ErrorReport

/**
 * What the splashscreen must offer for catalog access results.
 */
interface SplashView {
  /**
   * Called once a catalog access has been chosen.
   */
  fun openCatalog()

  /**
   * Cache la barre de chargement
   */
  fun hideLoader()

  /**
   * Affiche une erreur dans le splashscreen
   */
  fun showError(report: ErrorReport)
}
