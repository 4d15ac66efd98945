/*
 * Forwards a click to the WebViewCart held in target: mode 0 applies GoBackFunction through
 * withView, mode 1 applies GoForwardFunction, and any other mode throws.
 */
package unnamed;

import android.view.View;

import app.ralralix.actions.GoBackFunction;
import app.ralralix.actions.GoForwardFunction;
import com.talrerel.osmose.android.activities.fragments.WebViewCart;

public final class ChooserOptionClickListener implements View.OnClickListener {
  /**
   * 0 for back, 1 for forward.
   */
  public final int mode;
  public final Object target;

  public ChooserOptionClickListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    int mode = this.mode;
    if (mode != 0) {
      if (mode == 1) {
        ((WebViewCart) this.target).withView(GoForwardFunction.INSTANCE);
        return;
      }
      throw null;
    }

    ((WebViewCart)this.target).withView(GoBackFunction.INSTANCE);
  }
}
