/*
 * Checks Home when it is opened with no catalogue downloaded. Each test binds the app services,
 * opens the portrait Home through StartApp and idles the main looper before it asserts. One test
 * waits for Home to start another activity and expects the splash screen. The other opens the help
 * showcase from the menu, closes it, and reads the per-screen flag in AppParameters before and
 * after.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import app.parameters.AppParameters;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.jcbordelet.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3: the home screen, opened with the intent the splash screen sends (AppOpeningManager). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivityPortrait home;

    @Before
    public void openHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Binding comes before Home is opened; the cast below holds because the default qualifiers
        // give the portrait class, while the landscape ones give HomeActivityLandscape.
        StartApp.bindAppServices(app);
        home = (HomeActivityPortrait) StartApp.openHome(app);
        idle();
    }

    @Test
    public void withoutDownloadedCatalogueHomeSendsBackToTheSplashScreen() throws Exception {
        // No catalogue server rule runs here, so nothing is downloaded. The wait polls for up to
        // 60 seconds until the shadow holds a started activity, and peek leaves that intent in
        // place for next() to take.
        CatalogServerRule.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 60_000);
        Intent next = next();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void helpShowsTheShowcaseAndCloseMarksItSeen() {
        // The HOME_SCREEN_CATALOG_ID flag is true before the help is opened and must be false once
        // it is closed, so these two asserts bracket the whole help round trip.
        assertTrue(AppParameters.INSTANCE.isScreenDisplayed(home, "HOME_SCREEN_CATALOG_ID"));
        home.findViewById(R.id.menu_open_help).performClick();
        idle();
        ViewGroup help = home.findViewById(R.id.activity_base_help_container);
        assertEquals(1, help.getChildCount());
        assertNotNull(StartApp.shown(home, home.getString(R.string.sentence_help_home)));
        help.findViewById(R.id.showcase_close_button).performClick();
        // Two seconds of looper time let the work posted by the close button run before the
        // container is checked for being empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, help.getChildCount());
        assertFalse(AppParameters.INSTANCE.isScreenDisplayed(home, "HOME_SCREEN_CATALOG_ID"));
    }

    /**
     * Unlike peek, getNextStartedActivity removes the intent it returns, so each call sees the
     * next start.
     */
    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }
}
