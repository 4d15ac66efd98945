/*
 * Checks store mode on Home: the screen is kept on, and after five minutes without a touch the app
 * restarts from its splash screen in a cleared task. A touch starts the count again, and out of
 * store mode neither happens. Each test sets the mode before Home is built, drains the activities
 * that opening started, and then advances the main looper's clock by whole minutes. After each
 * advance it reads the next activity started. The catalogue is downloaded before each test, and
 * store mode and the catalogue cache are reset after it.
 */
package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import app.data.cached.DataLayerManager;
import app.parameters.AppParameters;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.HomeActivityPortrait;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: store (kiosk) mode in the app's screens (BaseActivity). */
@RunWith(RobolectricTestRunner.class)
public class StoreModeTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    private Application app;

    @Before
    public void downloadCatalogue() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Downloads in the splash screen's default mode, so Home has a catalogue to show.
        CatalogServerRule.download(app, SplashScreenActivity.Companion.defaultDownloadMode());
    }

    /**
     * Store mode stays on the device (and in the app's preference cache), and the catalogue Home looked up stays in
     * the app's memory: the next tests start out of store mode and without it.
     */
    @After
    public void leaveStoreMode() {
        AppParameters.INSTANCE.setStoreMode(app, false);
        DataLayerManager.Companion.getInstance().getCatalogs().clearCache();
    }

    private HomeActivityBase openHome() {
        HomeActivityBase home = Robolectric.buildActivity(HomeActivityPortrait.class,
                new Intent(app, HomeActivityPortrait.class)).setup().get();
        // Runs what opening posted, then drains every activity started meanwhile, so afterMinutes
        // sees only a restart started by the inactivity timer.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return home;
    }

    private static boolean keepsScreenOn(HomeActivityBase home) {
        // Tests the keep-screen-on bit among the window's flags.
        return (home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Advances the main looper's clock by the given minutes, running any timer that falls due.
     * Returns the next activity started, or null.
     */
    private Intent afterMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        return shadowOf(app).getNextStartedActivity();
    }

    /** In store mode the screen stays on, and five minutes without a touch restart the app from its launcher. */
    @Test
    public void inactivityRestartsFromTheLauncher() {
        AppParameters.INSTANCE.setStoreMode(app, true);
        HomeActivityBase home = openHome();
        assertTrue(keepsScreenOn(home));
        // Four minutes pass with no restart, and one more minute, five in all, brings it.
        assertNull(afterMinutes(4));
        Intent restart = afterMinutes(1);
        assertNotNull("no restart after 5 minutes", restart);
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks that this bit is set whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /** A touch starts the five minutes again. */
    @Test
    public void userInteractionPostponesTheRestart() {
        AppParameters.INSTANCE.setStoreMode(app, true);
        HomeActivityBase home = openHome();
        assertNull(afterMinutes(4));
        // A touch at minute 4 restarts the count. Minute 8, four minutes after the touch, sees no
        // restart, while minute 9, five after it, does.
        home.onUserInteraction();
        assertNull(afterMinutes(4));
        assertNotNull(afterMinutes(1));
    }

    /** Out of store mode the screen may turn off and nothing restarts. */
    @Test
    public void withoutStoreModeNothingRestarts() {
        HomeActivityBase home = openHome();
        assertFalse(keepsScreenOn(home));
        // Ten minutes, twice the store-mode delay, start nothing.
        assertNull(afterMinutes(10));
    }
}
