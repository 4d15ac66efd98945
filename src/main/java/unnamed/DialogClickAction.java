/*
 * Kotlin two-argument callback for a dialog button click, taking the DialogInterface and the
 * clicked button's int. Both shared instances behave the same: on the positive button they log the
 * session out, and on any button they return Unit.
 */
package unnamed;

import android.content.DialogInterface;

import app.controller2.AppController;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DialogClickAction extends Lambda implements Function2 {
    public static final DialogClickAction ARITY_0;
    public static final DialogClickAction ARITY_1;
    /**
     * Only 0 and 1 are handled; another value is accepted here and throws only when invoke runs.
     */
    public final int arity;

    static {
        ARITY_0 = new DialogClickAction(0);
        ARITY_1 = new DialogClickAction(1);
    }

    @Override
    public final Object invoke(Object paramObject1, Object paramObject2){
        boolean logOut = true;
        Unit t = Unit.INSTANCE;
        int arity = this.arity;
        if (arity != 0) {
            if (arity == 1) {
                DialogInterface dialogInterface = (DialogInterface) paramObject1;
                int i = ((Number) paramObject2).intValue();
                // The dialog argument must be non-null, or Intrinsics throws before anything else
                // runs.
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                // -1 is the value of DialogInterface.BUTTON_POSITIVE; any other button leaves the
                // session untouched.
                if (i == -1) {
                    // logOut starts true, so logOut() is called at least once and then again for
                    // as long as it returns true.
                    while (logOut) {
                        AppController controller = AppController.instance;
                        logOut = AppController.getApiClient().getSessionManager().logOut();
                    }
                }
                return t;
            }
            throw null;
        }
        DialogInterface dialogInterface = (DialogInterface) paramObject1;
        int i = ((Number) paramObject2).intValue();
        Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
        if (i == -1) {
            while (logOut) {
                AppController controller = AppController.instance;
                logOut = AppController.getApiClient().getSessionManager().logOut();
            }
        }
        return t;
    }

    public DialogClickAction(int paramInt) {
        super(2);
        this.arity = paramInt;
    }
}
