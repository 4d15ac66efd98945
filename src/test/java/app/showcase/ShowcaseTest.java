package app.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.parameters.AppParameters;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: the catalogue's help showcase shows itself on a first visit, until the user closes it. */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void catalogueHelpShowsOnTheFirstVisitOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class,
                CatalogActivity.createCatalogIntent(app, CatalogItem.Companion.createTopLevel(app))).setup().get();
        View root = activity.getWindow().getDecorView();
        ViewGroup help = activity.findViewById(R.id.activity_base_help_container);
        click(root, "Living room");
        CatalogServerRule.runUntil(() -> help.getChildCount() == 1, 10_000);
        assertEquals(View.VISIBLE, help.getVisibility());
        TextView text = help.findViewById(R.id.showcase_main_text);
        assertEquals(activity.getString(R.string.sentence_help_catalog), text.getText().toString());

        help.findViewById(R.id.showcase_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, help.getChildCount());
        assertFalse(AppParameters.INSTANCE.isScreenDisplayed(activity, "CATALOG_SCREEN_CATEGORY_ID"));

        activity.onBackPressed();
        click(root, "Living room");
        CatalogServerRule.runUntil(() -> find(root, "Sofas") != null, 10_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, help.getChildCount());
    }

    private static void click(View root, String text) throws InterruptedException {
        CatalogServerRule.runUntil(() -> find(root, text) != null, 10_000);
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
