/*
 * Opens the launcher activity under Robolectric after a catalogue has been downloaded through the
 * server rule. It then checks that the activity starts the home screen, finishes, and stores a
 * start count of one. The download has to come first so the splash screen finds a catalogue. After
 * that the main looper is run forward, and the test waits until an activity has been started and
 * the splash screen is finishing.
 */
package com.talrerel.osmose.android.activities.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import app.configuration.loading.PreferencesStore;
import app.data.cached.DataLayerManager;
import app.drawer.HomeActivityBase;
import com.talrerel.osmose.android.CatalogServerRule;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher's opening dispatch. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenOpeningTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    /** With a downloaded catalogue the splash screen opens Home and counts the start. */
    @Test
    public void downloadedCatalogueOpensHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Downloads with the mode the splash screen itself defaults to.
        CatalogServerRule.download(app, SplashScreenActivity.Companion.defaultDownloadMode());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // This only peeks at the started intent, so getNextStartedActivity below still finds it.
        CatalogServerRule.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing(), 60_000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash screen opened nothing", next);
        assertEquals(HomeActivityBase.Companion.homeIntent(splash).getComponent(), next.getComponent());
        assertTrue(splash.isFinishing());
        PreferencesStore preferences = (PreferencesStore) DataLayerManager.instance
                .getDataLayer(DataLayerManager.DataLayerType.PREFERENCES);
        // Read back through the preferences data layer. The count defaults to 0 when absent, so 1
        // shows this launch was counted once.
        assertEquals(1, preferences.getInt(PreferencesStore.Key.START_COUNT, 0));
    }
}
