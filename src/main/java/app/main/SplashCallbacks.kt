/*
 * Declares callbacks for a splash-screen flow. They cover activity lifecycle events, activity
 * results delivered along with the splash activity, error display with a retry flag, and queries
 * for availability, finishing state and a message.
 */
package app.main

import android.app.Activity
import android.content.Intent
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity

interface SplashCallbacks {
    fun onActivityResult(
        activity: SplashScreenActivity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    )

    val isAvailable: Boolean
    fun showError(activity: Activity?, throwable: Throwable?, retry: Boolean)
    fun attach(activity: Activity?)
    fun getMessage(): String?
    fun onActivityCreated(activity: Activity?)
    fun onActivityStarted(activity: Activity?)
    fun onSplashFinished(activity: SplashScreenActivity?)
    val isFinishing: Boolean
    fun onActivityStopped(activity: Activity?)
}
