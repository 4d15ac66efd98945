/*
 * Keeps a weak reference to the resumed activity in StoreModeGuard.ActivityHolder and clears it on
 * pause.
 */
package app.base.catalog.android.tracking.lifecycle

import android.app.Activity
import app.storemode.StoreModeGuard
import java.lang.ref.WeakReference

/**
 * Keeps track of the activity in front (the one the store mode restarts the app from).
 */
object ActivityTracker {

    fun onResume(activity: Activity) {
        StoreModeGuard.ActivityHolder.currentActivity = WeakReference(activity)
    }

    fun onPause(activity: Activity) {
        // Cleared only when the pausing activity is the tracked one, so a pause arriving after
        // another activity resumed keeps that newer reference.
        if (StoreModeGuard.ActivityHolder.currentActivity?.get() === activity) {
            StoreModeGuard.ActivityHolder.currentActivity = null
        }
    }
}
