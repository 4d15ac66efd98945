/*
 * Callbacks the catalogue access chooser makes to the splash screen: ready, cancelled, or an error
 * report.
 */
package app.base.catalog.android.screens.splash

import app.crash.report.CrashReport

/**
 * The splash screen's side of the catalogue access chooser.
 */
interface CatalogAccessListener {
    /** A catalogue access is chosen (or none was needed): the download can start. */
    fun onCatalogAccessReady()

    /** The user left the chooser without picking an access. */
    fun onCatalogAccessCancelled()

    /**
     * Errors reach the splash screen as crash reports rather than thrown exceptions.
     */
    fun handleError(error: CrashReport.ErrorReport)
}
