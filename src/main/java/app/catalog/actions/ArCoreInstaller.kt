/*
 * Checks whether ARCore can run on the device, asks for its installation when needed, and records
 * the result before app opening continues. checkAvailability polls every 200 ms until the answer
 * is no longer transient. It then reports the support level to analytics and calls requestInstall.
 * requestInstall ends in finish when ARCore is installed, declined, incompatible or unsupported.
 * finish stores the outcome in preferences, refreshes the controller's AR flags and lets the
 * opening manager dispatch. After an install request, requestInstall returns without finishing and
 * must be called again later, by then with shouldPrompt false.
 */
package app.catalog.actions

import android.util.Log
import analytics.furniture.Analytics
import analytics.furniture.AnalyticsSink
import app.controller2.AppController as Controller
import app.preferences.AppPreferences
import com.google.ar.core.ArCoreApk
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import com.talrerel.osmose.android.util.AppOpeningManager

internal class ArCoreInstaller(private val openingManager: AppOpeningManager) {
    /**
     * Becomes true once checkAvailability gets a non-transient answer.
     */
    var availabilityChecked: Boolean = false
    /**
     * Set only by finish, so true means the opening was dispatched.
     */
    var installChecked: Boolean = false
    var supported: Boolean = false
    var installed: Boolean = false
    /**
     * Cleared by any requestInstall call that does not finish, so later calls ask ArCoreApk
     * without prompting.
     */
    var shouldPrompt = true

    fun finish() {
        if (supported) {
            Log.d("ARCore", "ARCore is " + (if (installed) "" else "not ") + "installed")
        }

        // Needs a non-null activity; an unsupported or declined device stores false here.
        AppPreferences.getInstance().setBoolean(openingManager.activity!!, "IS_AR_CORE_AVAILABLE", installed)
        installChecked = true
        Controller.updateArFlags()
        openingManager.dispatchOpening()
    }

    fun checkAvailability() {
        val availability = ArCoreApk.getInstance().checkAvailability(openingManager.activity)
        // A transient answer is checked again on the main handler after 200 ms, for as long as it
        // stays transient.
        if (availability.isTransient) {
            Log.d("ARCore", "Availability is not ready yet !")
            openingManager.mainHandler.postDelayed({
                checkAvailability()
            }, 200L)
        } else {
            Analytics.general.sendSupport(
                if (availability.isSupported) AnalyticsSink.SupportLevel.SUPPORTED
                else if (availability.isUnsupported) AnalyticsSink.SupportLevel.UNSUPPORTED
                else AnalyticsSink.SupportLevel.UNKNOWN
            )

            supported = availability.isSupported
            availabilityChecked = true
            Log.d("ARCore", "This device is " + (if (supported) "" else "not ") + "compatible with ARCore")

            requestInstall()
        }
    }

    fun requestInstall() {
        if (supported) {
            Log.d("ARCore", "Start checking ARCore installation state")
            try {
                val status = ArCoreApk.getInstance().requestInstall(openingManager.activity, shouldPrompt)
                if (status != null) {
                    if (status == ArCoreApk.InstallStatus.INSTALLED) {
                        installed = true
                        finish()
                        return
                    }

                    if (status == ArCoreApk.InstallStatus.INSTALL_REQUESTED) {
                        shouldPrompt = false
                        return
                    }
                }

                // A null or any other status only turns prompting off, leaving installed and
                // installChecked unchanged.
                shouldPrompt = false
            } catch (exception: UnavailableUserDeclinedInstallationException) {
                installed = false
                finish()
            } catch (exception: UnavailableDeviceNotCompatibleException) {
                installed = false
                finish()
            }

        } else {
            installed = false
            finish()
        }
    }
}
