/*
 * Sends the app API client one of two unhappy-rating actions: the shared declineClick instance
 * sends RATING_UNHAPPY_DECLINE, and laterClick sends RATING_UNHAPPY_LATER.
 */
package unnamed;

import android.view.View;

import app.view.ActionListener;
import app.controller2.AppController;

public final class RatingClickListener implements View.OnClickListener {
    public static final RatingClickListener declineClick = new RatingClickListener(0);
    public static final RatingClickListener laterClick = new RatingClickListener(1);
    // 0 declines the rating request, 1 postpones it
    public final int kind;

    public RatingClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 or 1 throws, and nothing is sent.
        if (this.kind != 0) {
            if (this.kind != 1) {
                throw null;
            }
            AppController.getApiClient().onAction(ActionListener.Action.RATING_UNHAPPY_LATER);
        } else {
            AppController.getApiClient().onAction(ActionListener.Action.RATING_UNHAPPY_DECLINE);
        }
    }
}
