package unnamed;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrerel.osmose.android.activities.SettingsActivity;
import com.talrerel.osmose.android.jcbordelet.R;

import app.catalog.actions.ExternalLinkOpener;
import app.configurator3.AppHelpersKt;

import kotlin.jvm.internal.Intrinsics;
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;

/**
 * Mode picks the menu entry: 0 hides the toolbar, 1 opens the configurator, 2 settings, 3 the chat
 * link.
 */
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
        FragmentActivity help = ((VisualizationMainFragment)this.target).requireActivity();
        Context context3;
        Context c = help;
        Intrinsics.checkNotNullExpressionValue(help, "requireActivity()");
        context3 = c;
        Intrinsics.checkNotNullParameter(context3, "context");
        // The link is opened only when the chat URL string passes the p check; otherwise the click
        // does nothing.
        if (!kotlin.text.StringsKt.isBlank(AppHelpersKt.resolveString(context3, R.string.chat_url))) {
          context3 = c;
          Intrinsics.checkNotNullParameter(context3, "context");
          ExternalLinkOpener.INSTANCE.openUrl(help, AppHelpersKt.resolveString(c, R.string.chat_url));
        }
        break;
      default:
        // Modes above 3 throw a NullPointerException.
        throw null;
    }

  }
}
