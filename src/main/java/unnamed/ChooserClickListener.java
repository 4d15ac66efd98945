/*
 * Handles clicks on the chooser container's controls, with mode choosing the action: mode 0 sends
 * a back press to the container's activity, and mode 1 toggles the search panel of the navigation
 * shown in the current tab. The target must be a Chooser_Container.
 */
package unnamed;

import android.view.View;

import androidx.activity.ComponentActivity;

import app.chooser.search.ToggleSearchPanel;

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base;
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container;

public final class ChooserClickListener implements View.OnClickListener {
  public final int mode;
  public final Object target;

  public ChooserClickListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {
    int mode = this.mode;
    if (mode != 0) {
      if (mode == 1) {
        // The navigation is looked up by the current tab; a tab with no entry makes the click do
        // nothing.
        ChooserNavigation_Base navigation_Base = (ChooserNavigation_Base)((Chooser_Container)target).getNavigationByTab().get(((Chooser_Container)target).getCurrentTab());
        if (navigation_Base != null) {
          // The requested visibility is the inverse of the search panel's open flag, so repeated
          // clicks alternate between open and closed.
          boolean searchVisible = ! navigation_Base.getSearchState().getFlags().isOpen();
          navigation_Base.withView(new ToggleSearchPanel(navigation_Base, searchVisible, false));
        }

        return;
      }

      throw null;
    }

    ComponentActivity activity = ((Chooser_Container)target).getActivity();

    // With no attached activity the click is ignored.
    if (activity != null) {
      activity.onBackPressed();
    }

  }
}
