/*
 * Shows a plain layout while an opening manager resolves this activity's intent. The manager is
 * started in onStart with the deep-link origin and dispatched at once. While resumed, the activity
 * is registered as the configurator host, and camera-permission results go to the splash screen's
 * handler first. On stop it detaches the manager, drops the host registration, and finishes unless
 * it is only being recreated for a configuration change. The companion chooses task flags for the
 * next screen's intent, depending on what kind of context starts it.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.branch.ConfiguratorHost
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * Entry point of the deep links and of the links read from a barcode: the opening manager
 * resolves the link from this activity's intent and opens the screen it names.
 */
class LinkActivity : AppCompatActivity() {

    /**
     * One manager per activity instance; starting, dispatching, permission results and detaching
     * all go through it.
     */
    val appOpeningManager = AppOpeningManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.link_activity)
    }

    override fun onStart() {
        super.onStart()
        appOpeningManager.start(this, AppOpeningManager.OpeningOrigin.DEEP_LINK)
        // The catalogue is already on the device: the link opens as soon as it is resolved.
        appOpeningManager.isReady = true
        appOpeningManager.dispatchOpening()
    }

    override fun onResume() {
        super.onResume()
        // A furniture link opens the configurator from this activity.
        ConfiguratorHost.setActivity(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A furniture link waits for the camera permission before it opens.
        if (!SplashScreenActivity.onOpeningPermissionResult(this, appOpeningManager, requestCode, grantResults)) {
            // The base class sees the result only when the splash screen handler returns false.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onStop() {
        // The manager is detached before the base stop runs, and the host is cleared after it.
        appOpeningManager.detach()
        super.onStop()
        // Undoes the ConfiguratorHost.setActivity call made in onResume.
        ConfiguratorHost.clearActivity(this)
        // The opened screen replaces this one.
        if (!isChangingConfigurations) finish()
    }

    companion object {
        /**
         * A boolean extra; when it is absent it reads as false, which this code treats as an
         * opening from outside.
         */
        private const val INTERNAL_OPENING_KEY = "LinkInternalOpeningKey"

        /** True while a barcode screen is picking a link to open. */
        @JvmField
        var sPickingLink = false

        /**
         * A link opened from outside the app starts a new task for the screen it opens; one opened
         * from inside the app (a scanned code) keeps the current task.
         */
        @JvmStatic
        fun addInternalOpeningFlags(context: Context, intent: Intent) {
            // Example: a LinkActivity started by an outside link has no such extra, so the next
            // screen gets NEW_TASK and CLEAR_TASK and replaces the whole task. With the extra set
            // to true, neither branch applies and the intent keeps its own flags.
            if (context is LinkActivity && !context.intent.getBooleanExtra(INTERNAL_OPENING_KEY, false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            } else if (context !is Activity) {
                // A context that isn't an Activity has no task of its own, and Android requires
                // NEW_TASK to start an activity from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }
}
