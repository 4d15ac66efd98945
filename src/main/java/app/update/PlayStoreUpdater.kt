package app.update

import app.configurator3.getFlavorString
import app.configurator3.showDialog
import app.drawer.BaseActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.appupdate.g
import com.google.android.play.core.appupdate.x
import com.google.android.play.core.appupdate.y
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.talrerel.osmose.android.jcbordelet.R
import d.b.a.a.c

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

        // Lazily create the shared Play Core update component.
        val updateComponent: y = synchronized(c::class.java) {
            if (c.b == null) {
                val componentBuilder = x(null)
                // The application context is preferred so the shared component does not keep the
                // activity alive.
                componentBuilder.a = g(activity.applicationContext ?: activity)
                c.n(componentBuilder.a, g::class.java)
                c.b = y(componentBuilder.a)
            }
            c.b
        }
        val appUpdateManager = updateComponent.f.a()
        // Registers this object for install-state updates; stopUpdateCheck unregisters it.
        appUpdateManager.c(this)

        // Task delivering the current update info.
        val appUpdateInfoTask = appUpdateManager.b()

        // Held in a field so that stopUpdateCheck can clear it and a late task result is then
        // ignored.
        updateInfoCallback = { appUpdateInfo ->
            val status = appUpdateInfo.p()

            println("StoreDistribution : App Update info : $status")

            if (status == UpdateAvailability.UPDATE_AVAILABLE &&
                // Checks that the platform allows an immediate update (type 0).
                appUpdateInfo.k(AppUpdateOptions.c(0)) != null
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
                handleInstallStatus(appUpdateInfo.m())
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
        appUpdateManager?.e(this)
        appUpdateManager = null
    }

    override fun onStateUpdate(state: InstallState) {
        handleInstallStatus(state.c())
    }

    private fun handleInstallStatus(installStatus: Int) {
        // Every other install status is ignored.
        if (installStatus == InstallStatus.DOWNLOADED) {
            // Once the update is downloaded, ask the user to complete it.
            activity?.also { activity ->
                println("StoreDistribution : Installation is ready to begin")
                // The confirm action does nothing if the check was stopped before the user
                // answers.
                activity.showDialog(
                        activity.getFlavorString(R.string.update_available),
                        0,
                        activity.getFlavorString(R.string.update_app),
                        {appUpdateManager?.a()}
                )
            }
        }
    }
}
