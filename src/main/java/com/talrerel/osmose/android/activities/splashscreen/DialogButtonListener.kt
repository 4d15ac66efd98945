/*
 * Handles the buttons of the splash screen's two yes/no dialogs, chosen by index, and forwards
 * them to the SplashController passed as target. A confirmed stop acts only while downloading or
 * paused, and in any other state it is silently ignored. Accepting the terms applies the
 * credentials, while declining cancels the login with two null arguments. Buttons other than
 * positive and negative are only logged, and any index other than 0 or 1 throws.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.content.DialogInterface
import android.util.Log
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashScreenState as DownloadState

/** This class handle click on the yes/no dialogs. */
class DialogButtonListener(
    val index: Int,
    val target: Any
) : ((DialogInterface, Int) -> Unit) {
    override fun invoke(dialog: DialogInterface, which: Int) {
        val controller = target as SplashScreenActivity.SplashController
        when (index) {
            // Stop download dialog
            0 -> when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    when (controller.state) {
                        DownloadState.DOWNLOADING,
                        DownloadState.PAUSED -> {
                            // The download mode is updated before the service logout is started.
                            controller.updateDownloadMode()
                            controller.activity.logoutFromService()
                        }
                        else -> {
                        }
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    // Decline, do nothing
                }
                else -> {
                    Log.i("SplashcreenActivity", "Stopp dialog button not handled")
                }
            }
            // Terms of use dialog
            1 -> when (which) {
                DialogInterface.BUTTON_POSITIVE -> controller.applyCredentials(true)
                DialogInterface.BUTTON_NEGATIVE -> controller.cancelLogin(null, null)
                else -> {
                    Log.i("SplashcreenActivity", "Terms of use dialog button not handled")
                }
            }
            else -> throw NullPointerException()
        }
    }
}
