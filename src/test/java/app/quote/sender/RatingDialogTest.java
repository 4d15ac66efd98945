/*
 * Shows the rating dialog in a bare activity with the app theme, and wraps the analytics sink so
 * every event sent during a test is also recorded. Tests press the dialog's buttons through click,
 * which drains the main looper after each press. They then check the message text, view
 * visibility, the activity the screen started and the attributes of the last recorded event. A
 * separate test checks the prompt date stored in preferences.
 */
package app.quote.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import analytics.furniture.Analytics;
import analytics.furniture.AnalyticsSink;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import androidx.appcompat.app.AppCompatActivity;
import app.branch.ConfiguratorHost;
import app.configuration.loading.PreferencesStore;
import app.configurator2.PreferencesAccess;
import app.data.cached.DataLayerManager;
import app.targets.loader.DateFormats;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.jcbordelet.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: the rating prompt; a good rating opens the app's store page, a bad one asks its cause. */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    private AppCompatActivity screen;
    private RatingDialog dialog;
    /**
     * Holds the sink's original delegate so restoreTracker can put it back and the wrapper does
     * not carry over to other tests.
     */
    private AnalyticsSink tracker;
    /**
     * Events are added in the order they are sent, so tests read the last one.
     */
    private final List<AnalyticsSink.EventData> events = new ArrayList<>();

    @Before
    public void showPrompt() throws Exception {
        // Services are bound before the analytics sink is read below.
        StartApp.bindAppServices(RuntimeEnvironment.getApplication());
        // Records what the app's tracker is sent, and hands it on
        tracker = Analytics.INSTANCE.getSink().getDelegate();
        // Each send is recorded and then forwarded, so the original delegate still gets every
        // call.
        Analytics.INSTANCE.getSink().setDelegate(new AnalyticsSink() {
            @Override public void putField(String name, String value) { tracker.putField(name, value); }
            @Override public void send(AnalyticsSink.EventData eventData) { events.add(eventData); tracker.send(eventData); }
            @Override public void onUserIdChanged(String userId) { tracker.onUserIdChanged(userId); }
        });
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen.setTheme(R.style.AppTheme);
        // What BaseActivity.onResume does for the screen that shows the prompt
        ConfiguratorHost.Companion.setActivity(screen);
        // As ShowDialogAction opens it for DialogType.RATING
        dialog = new RatingDialog();
        Bundle arguments = new Bundle();
        arguments.putBoolean("CancelButtonKey", false);
        dialog.setArguments(arguments);
        dialog.show(screen.getSupportFragmentManager(), "RATING");
        // DialogFragment.show commits its transaction later; draining the looper makes the
        // dialog's views exist before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void restoreTracker() {
        Analytics.INSTANCE.getSink().setDelegate(tracker);
    }

    @Test
    public void happyUserRatesTheAppOnItsStorePage() {
        // The positive button has two steps: the first press changes the test sentence to the real
        // one, and the second opens the store page.
        assertEquals(screen.getString(R.string.sentence_rating_test), dialog.getMessageView().getText().toString());
        click(dialog.getPositiveButton());
        assertEquals(screen.getString(R.string.sentence_rating_real), dialog.getMessageView().getText().toString());
        click(dialog.getPositiveButton());

        // getNextStartedActivity returns, and consumes, the next intent the activity started, or
        // null if there is none.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the store page opens", store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI is built from the package name.
        assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
        assertEquals("ratingGood", events.get(events.size() - 1).getAttributes().get("action"));
    }

    @Test
    public void unhappyUserGivesACauseAndGetsTheFeedbackMessage() {
        click(dialog.getNegativeButton());
        assertEquals(View.VISIBLE, dialog.getChoicesContainer().getVisibility());
        // The assertion on the tag makes the test fail clearly if the order of the cause buttons
        // changes.
        RadioButton missingProducts = (RadioButton) dialog.getCauseGroup().getChildAt(1);
        assertEquals(PreferencesAccess.ReportCategory.MISSING_PRODUCTS, missingProducts.getTag());
        missingProducts.setChecked(true);
        click(dialog.getPositiveButton());

        AnalyticsSink.EventData event = events.get(events.size() - 1);
        assertEquals("ratingBad", event.getAttributes().get("action"));
        // The category is sent as a lowercase label.
        assertEquals("missing_products", event.getAttributes().get("label"));
        assertEquals(screen.getString(R.string.sentence_rating_feedback), dialog.getMessageView().getText().toString());
        assertEquals(View.GONE, dialog.getChoicesContainer().getVisibility());
        assertEquals(View.GONE, dialog.getPositiveButton().getVisibility());
        assertEquals(View.VISIBLE, dialog.getCloseButton().getVisibility());
        // A bad rating starts no activity.
        assertNull("no store page", shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void postponingThePromptByTwoWeeksSetsItTwoWeeksAhead() throws Exception {
        // The assertion below expects this call to set the next prompt date 14 days from now.
        PreferencesAccess.INSTANCE.updateRatingDate(2, 0);

        PreferencesStore preferences = (PreferencesStore) DataLayerManager.Companion.getInstance()
                .getDataLayer(DataLayerManager.DataLayerType.PREFERENCES);
        // The stored date minus the current time, in milliseconds.
        long ahead = DateFormats.Companion.parseDbDate(preferences.getString(PreferencesStore.Key.NEXT_RATING_POP_UP_DATE)).getTime()
                - System.currentTimeMillis();
        // 86400000 is the number of milliseconds in a day, and rounding absorbs the time taken
        // between the update and this read: 14 days minus 5 ms gives 13.99999994, which rounds to
        // 14.
        assertEquals(14, Math.round(ahead / 86400000.0));
    }

    private static void click(View button) {
        button.performClick();
        // Draining the looper runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
