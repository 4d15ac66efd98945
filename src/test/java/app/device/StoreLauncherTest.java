/*
 * Calls StoreLauncher.openPlayStore on a Robolectric activity twice. The first call has no app
 * able to handle any intent. The second comes after a browser is registered for the web store
 * page, and the started intent's address and flags are then checked.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J20: the store link falls back to the web store page without a store app, and does nothing without either. */
@RunWith(RobolectricTestRunner.class)
public class StoreLauncherTest {

    @Test
    public void storePageOpensOnTheWebWithoutAStoreAppAndNothingOpensWithoutABrowser() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With checkActivities on, an intent nothing resolves throws ActivityNotFoundException
        // instead of being recorded, so the first call must handle that and start nothing.
        shadowOf(screen.getApplication()).checkActivities(true);
        StoreLauncher.INSTANCE.openPlayStore(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The web store page for this app's package name, the address the fallback must open.
        String web = "https://play.google.com/store/apps/details?id=" + screen.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only this exact ACTION_VIEW intent resolves, so the store-app intent still finds nothing
        // and the launcher must fall back to the browser.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        StoreLauncher.INSTANCE.openPlayStore(screen);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(web, opened.getDataString());
        // Only these three flags are compared, masking out any others the launcher adds.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
    }
}
