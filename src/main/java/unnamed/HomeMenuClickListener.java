/*
 * Handles the home menu buttons of a VisualizationMainFragment, one instance per button, with mode
 * from 0 to 3 choosing the action. Mode 0 hides the toolbar, and mode 1 passes the configurator
 * screen key to the controller's isKeyHandled. Mode 2 starts SettingsActivity from the fragment's
 * activity with null as the second argument. Mode 3 opens the chat URL resource through
 * ExternalLinkOpener.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrerel.osmose.android.activities.SettingsActivity;
import com.talrerel.osmose.android.jcbordelet.R;

import app.catalog.actions.ExternalLinkOpener;
import app.configurator3.AppHelpersKt;

import kotlin.jvm.internal.Intrinsics;
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;

public final class HomeMenuClickListener implements View.OnClickListener {
  public final int mode;
  public final Object target;

  public HomeMenuClickListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final void onClick(View view) {

    switch (mode) {
      case 0:
        ((VisualizationMainFragment)this.target).getController().setToolbarVisible(false);
        break;
      case 1:
        ((VisualizationMainFragment)this.target).getController().isKeyHandled("CONFIGURATOR_SCREEN_ID");
        break;
      case 2:
        SettingsActivity.Companion.start(((VisualizationMainFragment)this.target).requireActivity(), null);
        break;
      case 3:
        // requireActivity() throws IllegalStateException when the fragment is not attached to an
        // activity.
        FragmentActivity activity = ((VisualizationMainFragment)this.target).requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        Intrinsics.checkNotNullParameter(activity, "context");
        // The link is opened only when the chat URL string is not blank; otherwise the click does
        // nothing.
        if (!kotlin.text.StringsKt.isBlank(AppHelpersKt.resolveString(activity, R.string.chat_url))) {
          Intrinsics.checkNotNullParameter(activity, "context");
          // The string is resolved a second time here rather than reused from the blank check.
          ExternalLinkOpener.INSTANCE.openUrl(activity, AppHelpersKt.resolveString(activity, R.string.chat_url));
        }
        break;
      default:
        throw null;
    }

  }
}
