/*
 * Reports the user's choice of image source from a chooser dialog: kind 0 passes CAMERA and kind 1
 * passes GALLERY to the held source listener, and the dialog is then dismissed.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.media.picker.image.listener.ImageSourceListener;
import app.media.picker.image.source.ImageSource;

public final class DialogChoiceListener implements View.OnClickListener {
    // 0 picks the camera, 1 the gallery
    public final int kind;
    public final Object listener;
    public final Object dialog;

    public DialogChoiceListener(int kind, Object listener, Object dialog) {
        this.kind = kind;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                throw null;
            }
            ((ImageSourceListener) this.listener).onSourceSelected(ImageSource.GALLERY);
            ((AlertDialog) this.dialog).dismiss();
            return;
        }
        ((ImageSourceListener) this.listener).onSourceSelected(ImageSource.CAMERA);
        ((AlertDialog) this.dialog).dismiss();
    }
}
