/*
 * Gathers store-mode state and helpers in companion members that other code reads and sets
 * directly. inactivityTask relaunches the app's launcher intent from the activity held in
 * ActivityHolder. It does so only if that activity is still reachable and not finishing, and
 * storeModeEnabled is true at the moment the task runs. The shared handler is bound to the main
 * looper, so runnables posted to it run on the UI thread. setKeepScreenOn toggles the window flag
 * for one activity at a time.
 */
package app.storemode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import app.controller2.AppController
import app.controller2.AppImplementation
import com.talrerel.osmose.android.jcbordelet.R
import java.lang.ref.WeakReference

/**
 * Store (kiosk) mode: the app restarts from its launcher after a period without user interaction,
 * and the screen stays on while the store is open.
 */
class StoreModeGuard {

    /**
     * The activity in front, the one that the inactivity restart starts from.
     */
    object ActivityHolder {
        /**
         * Held weakly so a closed activity can be garbage-collected; the restart then does nothing
         * because get() returns null.
         */
        var currentActivity: WeakReference<Activity>? = null
    }

    class Settings(val sideExitButton: Boolean)

    class StoreMode(private val available: Boolean) {
        fun isAvailable(): Boolean = available
    }

    class Helper {
        /**
         * Store mode can be switched on only where the app's features allow it.
         */
        fun getStoreMode(context: Context): StoreMode =
            StoreMode(AppController.instance!!.isFeatureEnabled(AppImplementation.FeatureFlag.ENABLE_STORE_MODE))
    }

    companion object {
        val helper = Helper()

        /**
         * Created on the main looper, so anything posted here runs on the UI thread.
         */
        val handler = Handler(Looper.getMainLooper())

        /**
         * inactivityTask checks this when it runs, so clearing the flag after a post still
         * prevents the restart.
         */
        var storeModeEnabled: Boolean = false

        /**
         * Delay without interaction before the restart, in milliseconds.
         */
        var inactivityDelay: Long = 0L

        /**
         * Starts the app again from its launcher activity, on a cleared task.
         */
        val inactivityTask = Runnable {
            val activity = ActivityHolder.currentActivity?.get()
            if (activity != null && !activity.isFinishing && storeModeEnabled) {
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity; in that case nothing starts.
                val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
                if (intent != null) {
                    // NEW_TASK combined with CLEAR_TASK removes the task's current activities, so
                    // the launcher activity starts fresh as the new root.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                }
            }
        }

        /**
         * The side-exit-button setting comes from a boolean resource, so it can differ between
         * builds.
         */
        fun settings(context: Context): Settings =
            Settings(context.resources.getBoolean(R.bool.store_mode_side_exit_button))

        fun isStoreOpen(context: Context): Boolean = AppController.getAppImplementation().isStoreOpen

        /**
         * FLAG_KEEP_SCREEN_ON only applies while this activity's window is visible, so each
         * activity has to set it for itself.
         */
        fun setKeepScreenOn(activity: Activity, keepOn: Boolean) {
            if (keepOn) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }
}
