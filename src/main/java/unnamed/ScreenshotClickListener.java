/*
 * Handles the two buttons shown over the last screenshot in the visualization screen, working on
 * the screenshot manager's last file. Kind 0 deletes that file, if there is one, and goes back
 * through the back handler. Kind 1 records a screenshot analytics block, then builds an
 * ACTION_SEND intent for the file with an optional recipient and subject, and opens a share
 * chooser from the handler's fragment. When kind 1 finds no screenshot, it goes back only if the
 * handler reports the back as handled.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.controller2.AppController;
import analytics.furniture.Analytics;
import analytics.furniture.AnalyticsGeneral;
import analytics.furniture.ScreenshotBlock;
import app.configurator2.KeyedJobs;
import app.configurator3.AppHelpersKt;

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.util.TalrerelFileProvider;

import java.io.File;

import kotlin.text.StringsKt;

public final class ScreenshotClickListener implements View.OnClickListener {
    // 1 shares the current screenshot, 0 discards it
    public final int kind;
    public final Object handler;

    public ScreenshotClickListener(int kind, Object handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                throw null;
            }
            VisualizationMainFragment.BackHandler backHandler = (VisualizationMainFragment.BackHandler) this.handler;
            File file = AppController.getApiClient().getScreenshotManager().lastScreenshot();
            if (file != null) {
                AnalyticsGeneral general = Analytics.INSTANCE.getGeneral();
                ScreenshotBlock block = new ScreenshotBlock(general);
                AppController instance = AppController.instance;
                // The analytics block runs only when the app controller instance and its job
                // manager both exist; otherwise sharing still goes ahead without it.
                if (instance != null) {
                    KeyedJobs tracker = instance.getJobManager();
                    if (tracker != null) {
                        block.invoke(tracker);
                    }
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The receiving app is let read the content URI passed as the stream.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The file is exposed as a content URI from the file provider, built with the
                // fragment's activity, so requireActivity needs the fragment to be attached.
                intent.putExtra(Intent.EXTRA_STREAM, TalrerelFileProvider.getUri(backHandler.getFragment().requireActivity(), file));
                String flavorString = AppHelpersKt.getFlavorString(backHandler.getFragment(), R.string.screenshot_default_email);
                // A blank recipient or subject string leaves that extra out, so the receiving app
                // gets no blank address or subject.
                if (!StringsKt.isBlank(flavorString)) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{flavorString});
                }
                String flavorString2 = AppHelpersKt.getFlavorString(backHandler.getFragment(), R.string.screenshot_mail_subject);
                if (!StringsKt.isBlank(flavorString2)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, flavorString2);
                }
                intent.setType("image/*");
                Fragment fragment = backHandler.getFragment();
                fragment.startActivity(Intent.createChooser(intent, AppHelpersKt.getFlavorString(fragment, R.string.share)));
            } else if (backHandler.getHandled()) {
                backHandler.handleBack();
            }
        } else {
            VisualizationMainFragment.BackHandler backHandler2 = (VisualizationMainFragment.BackHandler) this.handler;
            File file2 = AppController.getApiClient().getScreenshotManager().lastScreenshot();
            if (file2 != null) {
                // The delete result is ignored, and back is handled whether or not a file existed
                // or was removed.
                file2.delete();
            }
            backHandler2.handleBack();
        }
    }
}
