package app.update

import app.configurator3.getFlavorString
import app.drawer.BaseActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.talrerel.osmose.android.jcbordelet.R

/**
 * Checks for app updates through the Google Play Store and installs them.
 */
class PlayStoreUpdater : AppUpdateHandler, InstallStateUpdatedListener {

    /**
     * Null until a check starts and again after it stops; callbacks use it to see whether a check
     * is still active.
     */
    private var appUpdateManager: AppUpdateManager? = null
    private var activity: BaseActivity? = null
    private var updateInfoCallback: ((AppUpdateInfo) -> Unit)? = null

    /**
    * Start checking for updates.
    */
    override fun startUpdateCheck(activity: BaseActivity) {
        println("StoreDistribution : Application created")
        this.activity = activity

        // The application context is preferred so the update manager does not keep the
        // activity alive.
        val appUpdateManager = AppUpdateManagerFactory.create(activity.applicationContext ?: activity)
        // Registers this object for install-state updates; stopUpdateCheck unregisters it.
        appUpdateManager.registerListener(this)

        // Task delivering the current update info.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Held in a field so that stopUpdateCheck can clear it and a late task result is then
        // ignored.
        updateInfoCallback = { appUpdateInfo ->
            val status = appUpdateInfo.updateAvailability()

            println("StoreDistribution : App Update info : $status")

            if (status == UpdateAvailability.UPDATE_AVAILABLE &&
                // Checks that the platform allows an immediate update (type 0).
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                // 2387 is the request code under which the activity receives the result of the
                // update flow.
                println("StoreDistribution : Request an update")
                // Request the update.
                this.appUpdateManager?.startUpdateFlowForResult(
                    appUpdateInfo,
                    0,
                    activity,
                    2387
                )
            } else if (status == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // An update is already in progress: handle its install status.
                handleInstallStatus(appUpdateInfo.installStatus())
            }
        }

        appUpdateInfoTask.addOnSuccessListener(OnSuccessListener<AppUpdateInfo> { appUpdateInfo ->
            println("StoreDistribution : Will transmit update info")
            updateInfoCallback?.invoke(appUpdateInfo)
        })


        // Set only after the task listener is attached; if the info arrives before this line, the
        // update request is skipped.
        this.appUpdateManager = appUpdateManager
    }

    /**
     * Stop checking for updates.
     */
    override fun stopUpdateCheck() {
        // Cleared first so a pending update-info result does nothing once the check is stopped.
        updateInfoCallback = null
        appUpdateManager?.unregisterListener(this)
        appUpdateManager = null
    }

    override fun onStateUpdate(state: InstallState) {
        handleInstallStatus(state.installStatus())
    }

    private fun handleInstallStatus(installStatus: Int) {
        // Every other install status is ignored.
        if (installStatus == InstallStatus.DOWNLOADED) {
            // Once the update is downloaded, ask the user to complete it.
            activity?.also { activity ->
                println("StoreDistribution : Installation is ready to begin")
                // The confirm action does nothing if the check was stopped before the user
                // answers.
                activity.showSnackbar(
                        activity.getFlavorString(R.string.update_available),
                        0,
                        activity.getFlavorString(R.string.update_app),
                        {appUpdateManager?.completeUpdate()}
                )
            }
        }
    }
}
