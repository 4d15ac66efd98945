package app.platform.shop.core.domain.errors

import app.crash.report.CrashReport
import app.main.MainView
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Shows [throwable] as a displayed error report for a failed action on [furniture], whose id the
 * report's message gives.
 */
fun MainView.showError(throwable: Throwable, furniture: Furniture) =
    showError(CrashReport.of(throwable).withMessage("Furniture " + furniture.id()).report)
