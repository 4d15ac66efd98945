/*
 * Kotlin one-argument function that, on invoke, posts an ActionListener.Action to the static
 * AppController API client: kind 0 adds to cart, kind 1 sends the main direct send, kind 2 the
 * secondary direct send. The View argument is never read, so the same constant works for any view.
 */
package unnamed;

import android.view.View;

import app.controller2.AppController;
import app.view.ActionListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Forwards one fixed action per instance; the three shared constants cover kind 0 to 2.
 */
public final class SendButtonListener extends Lambda<Unit> implements Function1<View, Unit> {

    public final int kind;
    public static final SendButtonListener addToCartAction = new SendButtonListener(0);
    public static final SendButtonListener directSendMainAction = new SendButtonListener(1);
    public static final SendButtonListener directSendSecondaryAction = new SendButtonListener(2);

    @Override
    public final Unit invoke(View view) {
        ActionListener.Action action;
        AppController appController;
        switch (this.kind) {
            case 0:
                appController = AppController.instance;
                action = ActionListener.Action.ADD_TO_CART;
                AppController.getApiClient().onAction(action);
                break;
            case 1:
                appController = AppController.instance;
                action = ActionListener.Action.DIRECT_SEND_BUTTON_MAIN;
                AppController.getApiClient().onAction(action);
                break;
            case 2:
                appController = AppController.instance;
                action = ActionListener.Action.DIRECT_SEND_BUTTON_SECONDARY;
                AppController.getApiClient().onAction(action);
                break;
            default:
                throw null;
        }

        // Returns Unit.INSTANCE to Kotlin callers. A kind outside 0 to 2 never reaches this line,
        // because the default branch throws.
        return Unit.INSTANCE;
    }

    public SendButtonListener(int kind) {

        // Arity 1 matches the single View parameter of invoke.
        super(1);
        this.kind = kind;
    }
}
