package app.crash.report

/**
 * Interface facilitating injection of other components to do crash report notification
 */
interface ReportHandler {
    /**
     * Reports an error
     * @param errorReport Current crash report
     */
    fun showError(errorReport: CrashReport.ErrorReport)
}
