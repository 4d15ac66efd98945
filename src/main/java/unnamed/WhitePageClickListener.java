/*
 * Sends one of two white-page actions, validate or open camera, to the app's API client when a
 * view is clicked. The two shared instances cover both modes; a new instance with any other mode
 * throws on click.
 */
package unnamed;

import android.view.View;

import app.controller2.AppController;
import app.view.ActionListener;

public final class WhitePageClickListener implements View.OnClickListener {
    public static final WhitePageClickListener openCamera = new WhitePageClickListener(1);
    public static final WhitePageClickListener validate = new WhitePageClickListener(0);
    public final int mode;

    public WhitePageClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppController.getApiClient().onAction(ActionListener.Action.WHITEPAGE_VALIDATE);
                return;
            case 1:
                AppController.getApiClient().onAction(ActionListener.Action.WHITEPAGE_OPEN_CAMERA);
                return;
            default:
                throw null;
        }
    }
}
