/*
 * Checks that the catalogue's help showcase appears on the first visit to a category. Closing it
 * clears the category's flag, so a second visit shows no help. The help is awaited as a child
 * added to the base activity's help container, and its absence is read after two seconds of looper
 * time.
 */
package app.showcase;

import static com.talrerel.osmose.android.StartApp.findText;
import static com.talrerel.osmose.android.StartApp.waitAndClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.parameters.AppParameters;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.jcbordelet.R;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: the catalogue's help showcase shows itself on a first visit, until the user closes it. */
@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    @Test
    public void catalogueHelpShowsOnTheFirstVisitOnly() throws Exception {
        CatalogActivity activity = StartApp.openCatalogue(RuntimeEnvironment.getApplication());
        View root = activity.getWindow().getDecorView();
        // The showcase is added to, and removed from, this container, so its child count tells
        // whether help is shown.
        ViewGroup help = activity.findViewById(R.id.activity_base_help_container);
        waitAndClick(root, "Living room");
        // Help is added asynchronously after the category opens, so exactly one child is awaited.
        CatalogServerRule.runUntil(() -> help.getChildCount() == 1, 60_000);
        assertEquals(View.VISIBLE, help.getVisibility());
        TextView text = help.findViewById(R.id.showcase_main_text);
        assertEquals(activity.getString(R.string.sentence_help_catalog), text.getText().toString());

        help.findViewById(R.id.showcase_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, help.getChildCount());
        // The category's screen flag reads false once the help is closed, the state that keeps it
        // from showing again.
        assertFalse(AppParameters.INSTANCE.isScreenDisplayed(activity, "CATALOG_SCREEN_CATEGORY_ID"));

        // Back leaves the category so that clicking it again makes a second visit.
        activity.onBackPressed();
        waitAndClick(root, "Living room");
        CatalogServerRule.runUntil(() -> findText(root, "Sofas") != null, 60_000);
        // Two seconds give a showcase that would be posted late the time to appear before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, help.getChildCount());
    }
}
