package unnamed;

import android.view.View;

import app.ralralix.actions.GoBackFunction;
import app.ralralix.actions.GoForwardFunction;

/**
 * Mode 0 steps back and mode 1 steps forward on the owner's view.
 */
public final class ChooserOptionClickListener implements View.OnClickListener {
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
        ((FragmentOwner) this.target).owner.withView(GoForwardFunction.instance);
        return;
      }
      // Any other mode throws a NullPointerException.
      throw null;
    }

    ((FragmentOwner)this.target).owner.withView(GoBackFunction.instance);
  }
}
