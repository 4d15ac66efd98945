/*
 * Robolectric tests of the settings screen. Each test starts from the same setup: the app's
 * services are bound, the screen is built with the drawer's intent, and the redirect it makes to
 * the splash screen is taken off the queue of started activities. Later checks of that queue then
 * see only what the test's own clicks start. The tests find rows by their text, click them, and
 * check the title, the catalogue update, the rows a public app hides, a licence text and the help
 * switch.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.StartApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.parameters.AppParameters;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J11: the settings screen, opened with the intent the drawer sends (DrawerActionCallback). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartApp.bindAppServices(app);
        Intent intent = new Intent(app, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // Waits for at most 60000 ms until the screen has started another activity, because the
        // redirect may come after the first idle.
        CatalogServerRule.runUntil(() -> shadowOf(settings).peekNextStartedActivity() != null, 60_000);
        // Taking the intent off the queue, rather than peeking at it, leaves the queue empty, so
        // updateCatalogueRestartsTheDownload reads only the splash start that its own click
        // causes.
        shadowOf(settings).getNextStartedActivity(); // no catalogue downloaded yet: BaseActivity sends to the splash screen
    }

    /** The screen is titled as the drawer's entry: the toolbar shows the activity's title (BaseActivity.onTitleChanged). */
    @Test
    public void titledAsTheDrawersEntry() {
        TextView title = settings.findViewById(R.id.activity_base_title);
        assertEquals(settings.getString(R.string.parameters), title.getText().toString());
    }

    @Test
    public void updateCatalogueRestartsTheDownload() {
        // Clicking the update row only opens a confirmation dialog; nothing is started until its
        // positive button is pressed.
        StartApp.shown(settings, settings.getString(R.string.update_catalog)).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // The download mode travels as a serializable extra whose key is the package name followed
        // by DOWNLOAD_MODE, so the key changes with the application id.
        assertEquals(SplashscreenDownloadMode.FORCE_UPDATE, next.getSerializableExtra(settings.getPackageName() + "DOWNLOAD_MODE"));
    }

    /** This flavour is a public app (is_public_app): its settings have no account, advanced or store-mode rows. */
    @Test
    public void aPublicAppShowsNoAccountOrAdvancedRows() {
        // Finding a row that must be there first means the absent rows are looked for in a list
        // that has content; on an empty screen every assertNull below would pass.
        StartApp.shown(settings, settings.getString(R.string.update_catalog));
        View root = settings.getWindow().getDecorView();
        for (int row : new int[] {R.string.user_information, R.string.log_out, R.string.advanced_settings, R.string.rendering_quality, R.string.store_mode}) {
            // Each missing row's text doubles as the failure message, naming the row that was
            // found.
            assertNull(settings.getString(row), StartApp.findText(root, settings.getString(row)));
        }
    }

    @Test
    public void licenceOpensItsTextAndClosesAgain() {
        ((View) StartApp.shown(settings, "Guava").getParent()).performClick(); // the row
        idle();
        // The licence text opens in this container, and the container's first child is clicked
        // below to close it.
        View file = settings.findViewById(R.id.fragment_settings_file_container);
        assertEquals(View.VISIBLE, file.getVisibility());
        TextView text = settings.findViewById(R.id.fragment_settings_file_text);
        assertTrue(text.getText().toString(), text.getText().toString().contains("Apache License"));
        ((ViewGroup) file).getChildAt(0).performClick();
        // The close is not immediate: two seconds of main-looper time let any delayed work queued
        // by the click run before the GONE check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, file.getVisibility());
    }

    /** The help switch turns the help of every screen off, and on again. */
    @Test
    public void helpSwitchTurnsEveryScreensHelpOffAndOn() {
        // The switch is the first CompoundButton inside the parent of the help row's text, that
        // is, inside the row itself.
        CompoundButton help = StartApp.viewsOf((View) StartApp.shown(settings, settings.getString(R.string.general_help)).getParent(), CompoundButton.class).get(0);
        // The checks of every screen below rely on this starting state: one click turns help off
        // and a second click turns it back on.
        assertTrue(help.isChecked());
        help.performClick();
        idle();
        // Each screen id doubles as the message, so a failure names the screen whose help stayed
        // on.
        for (String screen : AppParameters.INSTANCE.getScreenIds()) assertFalse(screen, AppParameters.INSTANCE.isScreenDisplayed(settings, screen));
        help.performClick();
        idle();
        for (String screen : AppParameters.INSTANCE.getScreenIds()) assertTrue(screen, AppParameters.INSTANCE.isScreenDisplayed(settings, screen));
    }
}
