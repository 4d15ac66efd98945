/*
 * Checks the update check on a screen. On opening, the screen starts no update flow when the store
 * reports no update and shows no offer. When a downloaded state is fed to the screen's update
 * observer, an offer with its install action appears.
 */
package app.update;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.SettingsActivity;
import com.talrerel.osmose.android.jcbordelet.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J20: each screen checks the Play Store for an update (Play Core; none here) and offers to install a downloaded one. */
@RunWith(RobolectricTestRunner.class)
public class PlayStoreUpdaterTest {

    @Test
    public void screenChecksForAnUpdateAndOffersToInstallADownloadedOne() throws Exception {
        StartApp.bindAppServices(RuntimeEnvironment.getApplication());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the update check run its course before the started activities are read.
        StartApp.settle();
        String offer = screen.getString(R.string.update_available);
        // Drains every activity started for a result; none may carry request code 2387.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("no update flow: the store answers no update", 2387, started.requestCode);
        }
        assertNull(StartApp.findText(screen.getWindow().getDecorView(), offer));

        // Play Core reports the update downloaded
        ((PlayStoreUpdater) screen.getActivityObserver()).onStateUpdate(InstallState.a(InstallStatus.DOWNLOADED, 1, 1, 0, screen.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Both the offer text and its install action must now be on screen.
        assertNotNull(StartApp.findText(screen.getWindow().getDecorView(), offer));
        assertNotNull(StartApp.findText(screen.getWindow().getDecorView(), screen.getString(R.string.update_app)));
    }
}
