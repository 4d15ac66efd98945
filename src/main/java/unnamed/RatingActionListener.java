/*
 * Click handler that sends one fixed rating action to the static AppController API client: kind 0
 * accept, kind 1 decline, kind 2 later. The three shared constants cover every kind the switch
 * handles, so they can be reused across views.
 */
package unnamed;

import android.view.View;

import app.controller2.AppController;
import app.view.ActionListener;

public final class RatingActionListener implements View.OnClickListener {

    public final int kind;
    /**
     * Shared instances. Each one holds only its kind and no per-view state, so reusing them is
     * harmless.
     */
    public static final RatingActionListener acceptAction = new RatingActionListener(0);
    public static final RatingActionListener declineAction = new RatingActionListener(1);
    public static final RatingActionListener laterAction = new RatingActionListener(2);

    @Override
    public final void onClick(View view) {
        ActionListener.Action action;
        AppController appController;
        switch (this.kind) {
            case 0:
                appController = AppController.instance;
                action = ActionListener.Action.RATING_ACTION_ACCEPT;
                AppController.getApiClient().onAction(action);
                break;
            case 1:
                appController = AppController.instance;
                action = ActionListener.Action.RATING_ACTION_DECLINE;
                AppController.getApiClient().onAction(action);
                break;
            case 2:
                appController = AppController.instance;
                action = ActionListener.Action.RATING_ACTION_LATER;
                AppController.getApiClient().onAction(action);
                break;
            default:
                // A kind outside 0 to 2, possible only through the public constructor, throws
                // NullPointerException.
                throw null;
        }

    }

    public RatingActionListener(int kind) {

        this.kind = kind;
    }
}
