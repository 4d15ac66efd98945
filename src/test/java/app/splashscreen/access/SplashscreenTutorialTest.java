package app.splashscreen.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashScreenState;
import com.talrerel.osmose.android.jcbordelet.R;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: the splash screen's tutorial plays while the catalogue downloads, until the user skips it. */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenTutorialTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tutorialPlaysDuringTheDownloadAndOnceSkippedStaysAway() throws Exception {
        CatalogServerRule.prepare(app);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreenActivity.class)).setup().get();
        SplashScreenActivity.SplashController controller = splash.getSplashController();
        ImageView image = splash.findViewById(R.id.splashscreen_tutorial_image);
        View tutorial = (View) image.getParent();
        CatalogServerRule.runUntil(() -> controller.getState() == SplashScreenState.WAITING_CREDENTIALS, 10_000);
        assertEquals("no tutorial before the download", View.GONE, tutorial.getVisibility());

        SplashScreenActivity.ViewHolder views = splash.getViewHolder();
        views.getLoginField().setText(CatalogServerRule.LOGIN);
        views.getPasswordField().setText(CatalogServerRule.PASSWORD);
        views.getLoginButton().performClick();
        CatalogServerRule.runUntil(() -> controller.getState() == SplashScreenState.DOWNLOADING, 10_000);
        views.getStopButton().performClick(); // paused, so that the download doesn't end meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(1f, tutorial.getAlpha(), 0f);
        CatalogServerRule.runUntil(() -> image.getDrawable() != null, 10_000); // the tutorial's gif

        splash.findViewById(R.id.splashscreen_tutorial_skip).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, tutorial.getVisibility());

        views.getStopButton().performClick(); // resumed: the download starts again, without the tutorial
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
        assertEquals(View.GONE, tutorial.getVisibility());
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
