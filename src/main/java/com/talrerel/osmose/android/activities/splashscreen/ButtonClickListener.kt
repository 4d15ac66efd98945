/*
 * Turns splash screen button clicks into calls on the activity's splash controller. The action is
 * chosen by the buttonIndex fixed at construction and by the controller's current download state.
 * Login either goes into credential handling or restarts the download. Stop shows a confirmation
 * dialog wired to the controller's onCancelClick, and skip finishes the download. A click in a
 * state that a branch does not accept is passed to the activity's handleError as a silent crash
 * report, except stop in IDLE, which is simply ignored.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.view.View
import app.catalog.actions.TermsOfUseDialogs
import app.catalog.actions.ViewUtils
import app.configurator3.getFlavorString
import app.crash.report.CrashReport
import app.preferences.AppPreferences
import app.quote.sender.MessageDialog
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashScreenState as DownloadState
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.osmose.android.jcbordelet.R

/**
 * This listener is used on buttons and steps triggers.
 */
class ButtonClickListener(
    val buttonIndex: Int,
    val target: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        // target is cast on every click, so it must be a SplashScreenActivity or the cast throws
        // ClassCastException.
        val activity = target as SplashScreenActivity
        val controller = activity.splashController // Kept to avoid too much repetitions
        // Indexes 1 and 3 lead to the same startOrResume call, and any index outside 0 to 4
        // throws.
        when (buttonIndex) {
            1 -> controller.startOrResume()
            // Click on the login button
            0 -> {
                activity.viewHolder.apply {
                    loginField.clearFocus()
                    passwordField.clearFocus()
                }
                ViewUtils.hideKeyboard(v)
                // FULL_DOWNLOAD is stored as true before the state is checked, so it is written
                // even when the click is then reported as illegal.
                AppPreferences.setBoolean(activity, "FULL_DOWNLOAD", true)
                // A null state reaches the else branch, where state!! throws NullPointerException
                // instead of building the report.
                when (controller.state) {
                    // Waiting or default credentials are applied only when the activity is started
                    // and the terms of use dialog was not shown; otherwise that dialog's accept
                    // callback continues the login.
                    DownloadState.WAITING_CREDENTIALS, DownloadState.DEFAULT_CREDENTIALS -> {
                        // The && short-circuits, so the terms dialog is not even requested while
                        // the activity is not started; a false result from showTermsOfUseDialog
                        // lets the login go on here.
                        if (controller.activity.isStarted &&
                            !TermsOfUseDialogs.showTermsOfUseDialog(
                                controller.activity,
                                controller.activity.supportFragmentManager,
                                controller.onAcceptClick,
                                true
                            )
                        ) {
                            // Crash reporting is saved as enabled and then initialised with the
                            // application context, both before applyCredentials(true) runs.
                            AppPreferences.setBoolean(
                                controller.activity.applicationContext,
                                "CRASH_REPORTING_STATE",
                                true
                            )
                            TalrerelApplication.initCrashReporting(controller.activity.applicationContext)
                            controller.applyCredentials(true)
                        }
                    }
                    // Stored credentials and a paused download start the download again instead of
                    // logging in.
                    DownloadState.STORED_CREDENTIALS, DownloadState.PAUSED -> controller.startDownload(true)
                    else ->
                        controller.activity.handleError(
                            CrashReport.ErrorReport(
                                CrashReport.ReportType.SILENT,
                                IllegalStateException("Login button clicked in state : ${controller.state!!.name}")
                            )
                        )
                }
            }
            // Click on the stop download
            2 -> {
                // The message is cleared in every state, including the ignored IDLE case and the
                // reported ones.
                controller.setMessage(null, false)
                when (controller.state) {
                    DownloadState.DOWNLOADING, DownloadState.PAUSED -> {
                        // Looking the dialog up by tag first means a stop dialog that is already
                        // in the fragment manager, for example after the activity is recreated, is
                        // reused and a second copy is not shown.
                        var dialog = controller.activity.supportFragmentManager.findFragmentByTag(SplashScreenActivity.DialogTag.DOWNLOAD_STOP_DIALOG.name) as MessageDialog?
                        if (dialog == null) {
                            dialog = MessageDialog.Factory.newInstance(
                                true,
                                getFlavorString(controller.activity, R.string.stop),
                                getFlavorString(controller.activity, R.string.sentence_lost_data),
                                getFlavorString(controller.activity, R.string.yes)
                            )
                            dialog.show(controller.activity.supportFragmentManager, SplashScreenActivity.DialogTag.DOWNLOAD_STOP_DIALOG.name)
                        }
                        // onConfirm is assigned whether the dialog was found or just created, so a
                        // reused dialog also ends up calling the current controller's
                        // onCancelClick.
                        dialog.onConfirm = controller.onCancelClick
                    }
                    // Stopping while IDLE does nothing and is not reported.
                    DownloadState.IDLE -> {
                    }
                    else ->
                        controller.activity.handleError(
                            CrashReport.ErrorReport(
                                CrashReport.ReportType.SILENT,
                                IllegalStateException("On stop clicked from illegal state : ${controller.state!!.name}")
                            )
                        )
                }
            }
            3 -> {
                controller.startOrResume()
            }
            // Click on the skip step button
            4 -> {
                controller.setMessage(null, false)
                // skipped starts true and every branch that cannot skip sets it to false, so the
                // single check below reports each refused skip.
                var skipped = true
                when (controller.state) {
                    // Waiting for confirmation finishes the download in any download mode.
                    DownloadState.WAITING_FOR_CONFIRMATION -> controller.finishDownload()
                    // A running download can be skipped only in OFFLINE_MODE: the service is
                    // paused, the state is forced to IDLE, and then finishDownload runs.
                    DownloadState.DOWNLOADING -> if (controller.downloadMode == SplashscreenDownloadMode.OFFLINE_MODE) {
                        controller.pauseService()
                        controller.state = DownloadState.IDLE
                        controller.finishDownload()
                    } else {
                        skipped = false
                    }
                    // PAUSED follows the same rule as DOWNLOADING but does not call pauseService.
                    DownloadState.PAUSED -> if (controller.downloadMode == SplashscreenDownloadMode.OFFLINE_MODE) {
                        controller.state = DownloadState.IDLE
                        controller.finishDownload()
                    } else {
                        skipped = false
                    }
                    else -> skipped = false
                }
                if (!skipped) {
                    controller.activity.handleError(
                        CrashReport.ErrorReport(
                            CrashReport.ReportType.SILENT,
                            IllegalStateException("Skip button clicked in state : ${controller.state!!.name}")
                        )
                    )
                }
            }
            else -> throw NullPointerException()
        }
    }
}
