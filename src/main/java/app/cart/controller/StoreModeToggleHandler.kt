/*
 * Handles the store mode switch. Turning it on opens a password dialog that cannot be cancelled,
 * and the controller's storeModeListener handles confirmation. Turning it off switches store mode
 * off at once.
 */
package app.cart.controller

import android.widget.CompoundButton
import app.configurator3.getFlavorString
import app.quote.sender.PasswordDialog
import com.talrerel.osmose.android.jcbordelet.R

class StoreModeToggleHandler(
    private val activity: SettingsController,
) : Function2<CompoundButton, Boolean, Unit> {
    override fun invoke(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            // The controller must be attached to an activity here, because its fragment manager is
            // taken with !!.
            PasswordDialog.newInstance(
                activity.getFlavorString(R.string.unlock_store_mode),
                activity.getFlavorString(R.string.please_enter_password_store_mode),
                activity.getFlavorString(R.string.unlock),
                SettingsController.DialogTag.PASSWORD_STORE_MODE
            ).apply {
                setCancelable(false)
                listener = this@StoreModeToggleHandler.activity
                onConfirm = this@StoreModeToggleHandler.activity.storeModeListener
            }.show(activity.activity!!.supportFragmentManager, SettingsController.DialogTag.PASSWORD_STORE_MODE.tag(activity))
        } else {
            // No password is needed to leave store mode.
            activity.switchStoreMode(false)
        }
    }
}
