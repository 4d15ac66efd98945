/*
 * Turns a view click into a call on a listener object. The kind, fixed at construction, picks the
 * callback on every click, so one class serves both arrow buttons.
 */
package unnamed;

import android.view.View;

import app.popup.ArrowsController;

/**
 * Forwards a click to one of the two ArrowsListener callbacks; kind 1 calls onPrevious and kind
 * 0 calls onNext.
 */
public final class ArrowsClickListener implements View.OnClickListener {
    // selects which of the two listener callbacks runs
    public final int kind;
    /**
     * The listener is held as Object and cast on each click, so a listener that is not an
     * ArrowsController.ArrowsListener fails with a ClassCastException only when clicked.
     */
    public final Object listener;

    public ArrowsClickListener(int kind, Object listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                // Any kind other than 0 or 1 throws a NullPointerException.
                throw null;
            }
            ((ArrowsController.ArrowsListener) this.listener).onPrevious();
        } else {
            ((ArrowsController.ArrowsListener) this.listener).onNext();
        }
    }
}
