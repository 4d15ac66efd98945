/*
 * Runs when a download report is ready and switches to the UI thread first. On a `MainView` it
 * shows a closeable snackbar that stays until dismissed. On any other activity it only records the
 * result in `BugReportHelper.lastReportResult`. When `BugReportHelper.reportEnabled` is set, it
 * then starts a preference sync, clears the stored credentials and relaunches the splash screen in
 * its default download mode.
 */
package app.catalog.actions

import app.catalog.actions.BugReportHelper.DebugDownloadAction
import android.app.Activity
import app.configurator3.showSnackbar
import app.drawer.BaseActivity
import app.main.MainView
import app.preferences.AppPreferences
import app.core.common.data.database.AppDatabaseHolder
import com.google.android.material.snackbar.Snackbar
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import io.reactivex.rxjava3.functions.Action

internal class ReportNotifier(
    private val params: DebugDownloadAction
) :
    Action {
    override fun run() {
        this.params.activity.runOnUiThread {
            val activity = params.activity
            if (activity is MainView) {
                // This assumes every `MainView` is also a `BaseActivity`; any other implementation
                // makes the cast throw.
                val wrapper = activity as BaseActivity
                wrapper.showSnackbar(
                    "Un rapport de téléchargement défectueux a été généré !",
                    Snackbar.LENGTH_INDEFINITE,
                    closeable = true
                );
            } else {
                BugReportHelper.lastReportResult = true;
            }
            val relaunchContext: Activity = this.params.activity;
            // This runs after either branch above, so the relaunch happens whether or not a
            // snackbar was shown.
            if (BugReportHelper.reportEnabled) {
                AppDatabaseHolder.instance!!.preferences.sync(true, null, SilentErrorCallback);
                AppPreferences.instance.clearCredentials();
                SplashScreenActivity.launch(relaunchContext, SplashScreenActivity.defaultDownloadMode());
            }
        }
    }

}
