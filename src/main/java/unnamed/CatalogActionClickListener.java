/*
 * Handles a click on one of the catalog settings buttons by building a message dialog, wiring its
 * confirm action to a listener taken from the settings controller, and showing it under a tag from
 * the controller's dialog tags. The kind field picks the dialog. Its title, message and confirm
 * text are string resources resolved through the controller. The confirm listener and tag match
 * that choice: update listener with the UPDATE tag, logout listener with LOGOUT, and download-all
 * listener with DOWNLOAD_ALL.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.quote.sender.MessageDialog;
import app.cart.controller.SettingsController;
import app.configurator3.AppHelpersKt;

import com.talrerel.osmose.android.jcbordelet.R;

public final class CatalogActionClickListener implements View.OnClickListener {
    // 0 asks to update the catalog, 1 to change it, 2 to download everything
    public final int kind;
    /**
     * Held as Object and cast to SettingsController in every branch, so a controller of another
     * type fails with ClassCastException only when the button is clicked, not at construction.
     */
    public final Object controller;

    public CatalogActionClickListener(int kind, Object controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // The branches nest from kind 0 outward: kind 0 falls through to the update dialog at the
        // bottom, kind 1 reaches the catalog-change dialog, and kind 2 reaches download-all; any
        // other kind throws.
        if (this.kind != 0) {
            if (this.kind != 1) {
                if (this.kind != 2) {
                    throw null;
                }
                // No negative button; only the change-catalog dialog passes true as the first
                // argument.
                MessageDialog downloadAllDialog = MessageDialog.Factory.newInstance(false, AppHelpersKt.getControllerString((SettingsController) this.controller, R.string.download_all), AppHelpersKt.getControllerString((SettingsController) this.controller, R.string.sentence_tips_offline_mode), AppHelpersKt.getControllerString((SettingsController) this.controller, R.string.download), null);
                SettingsController settingsController3 = (SettingsController) this.controller;
                downloadAllDialog.setOnConfirm(settingsController3.getDownloadAllListener());
                FragmentActivity activity = settingsController3.getActivity();
                // The dialog is shown on the activity's support fragment manager, so the
                // controller must already be attached to a FragmentActivity when the click
                // arrives.
                downloadAllDialog.show(activity.getSupportFragmentManager(), SettingsController.DialogTag.DOWNLOAD_ALL.tag((SettingsController) this.controller));
                return;
            }
            SettingsController settingsController = (SettingsController) this.controller;
            MessageDialog logoutDialog = MessageDialog.Factory.newInstance(true, AppHelpersKt.getControllerString((SettingsController) this.controller, R.string.catalog_change), AppHelpersKt.getControllerString((SettingsController) this.controller, R.string.sentence_lost_data), AppHelpersKt.getControllerString((SettingsController) this.controller, R.string.catalog_change), null);
            // Changing the catalog confirms through the controller's logout listener and uses the
            // LOGOUT tag rather than a catalog-specific one.
            logoutDialog.setOnConfirm(settingsController.getLogoutListener());
            FragmentActivity fragmentActivity = settingsController.getActivity();
            logoutDialog.show(fragmentActivity.getSupportFragmentManager(), SettingsController.DialogTag.LOGOUT.tag((SettingsController) this.controller));
            return;
        }
        SettingsController settingsController2 = (SettingsController) this.controller;
        MessageDialog updateDialog = MessageDialog.Factory.newInstance(false, AppHelpersKt.getControllerString((SettingsController) this.controller, R.string.update_catalog), AppHelpersKt.getControllerString((SettingsController) this.controller, R.string.sentence_update_data), AppHelpersKt.getControllerString((SettingsController) this.controller, R.string.synchronize), null);
        // The update dialog's confirm button carries the synchronize label and hands the
        // confirmation to the controller's update listener.
        updateDialog.setOnConfirm(settingsController2.getUpdateListener());
        FragmentActivity fragmentActivity2 = settingsController2.getActivity();
        updateDialog.show(fragmentActivity2.getSupportFragmentManager(), SettingsController.DialogTag.UPDATE.tag((SettingsController) this.controller));
    }
}
