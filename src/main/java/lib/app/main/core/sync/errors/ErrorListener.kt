package lib.app.main.core.sync.errors

/** Hears of the errors of a download run: the app's report handler (showError). */
typealias ErrorListener = app.crash.report.ReportHandler
