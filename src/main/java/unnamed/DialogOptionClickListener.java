package unnamed;

import android.view.View;

import app.ralralix.actions.SimpleWebViewGoBackFunction;
import app.ralralix.actions.WebViewGoForward;
import com.talrerel.osmose.android.activities.fragments.WebViewSimple;

/**
 * Mode 0 steps the dialog owner's view back and mode 1 steps it forward; owner must be a
 * WebViewSimple or the cast fails on click.
 */
public final class DialogOptionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public DialogOptionClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ((WebViewSimple) this.owner).withView(SimpleWebViewGoBackFunction.INSTANCE);
                return;
            case 1:
                ((WebViewSimple) this.owner).withView(WebViewGoForward.INSTANCE);
                return;
            default:
                // Any other mode throws on click rather than doing nothing.
                throw null;
        }
    }
}
