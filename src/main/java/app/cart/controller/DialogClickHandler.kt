/*
 * One button handler shared by five settings dialogs; the kind chosen at construction decides
 * which button counts and what follows, and every branch treats owner as a SettingsController.
 */
package app.cart.controller

import android.content.DialogInterface
import android.content.Intent
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode

// kind selects which dialog's button press this handler reacts to
internal class DialogClickHandler(private val kind: Int, private val owner: Any) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        when (kind) {
            // Kinds 0 and 4 both relaunch the splash screen on a positive press, differing only in
            // download mode, and act only while the owner is ready.
            0 -> if (which == DialogInterface.BUTTON_POSITIVE && (owner as SettingsController).ready) {
                SplashScreenActivity.launch(owner.activity!!, SplashscreenDownloadMode.OFFLINE_MODE)
            }
            1 -> if (which == DialogInterface.BUTTON_POSITIVE && (owner as SettingsController).ready) {
                val activity = owner.activity!!
                val intent = Intent(activity, SplashScreenActivity::class.java)
                // These flags start the splash screen in a new task with the old task cleared; the
                // package-prefixed extra marks it as a logout launch.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra(activity.packageName + "LOGOUT_MODE", true)
                activity.startActivity(intent)
                owner.activity!!.finish()
            }
            // Unlike the others, kind 2 reacts to the negative button and ignores ready; a null
            // listener means nothing happens.
            2 -> if (which == DialogInterface.BUTTON_NEGATIVE) {
                val listener = (owner as SettingsController).listener
                listener?.onAdd()
            }
            3 -> if (which == DialogInterface.BUTTON_NEGATIVE && (owner as SettingsController).ready) {
                owner.activity!!.onBackPressed()
            }
            4 -> if (which == DialogInterface.BUTTON_POSITIVE && (owner as SettingsController).ready) {
                SplashScreenActivity.launch(owner.activity!!, SplashscreenDownloadMode.FORCE_UPDATE)
            }
            else -> throw NullPointerException()
        }
    }
}
