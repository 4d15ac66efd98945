/*
 * Robolectric tests that drive SplashScreenActivity through sign-in, pausing, stopping, logout,
 * forced and offline updates, catalogue-age checks, version refusal, the catalogue-access picker
 * and a lost connection, all against CatalogServerRule's local server. open() prepares the server
 * and builds the activity. Each test then waits on the splash controller's state with runUntil,
 * acts through the view holder's buttons, and checks the result through the next started activity,
 * AppPreferences and row counts in the cache database. Tests that change the served data copy
 * CatalogServerRule.DATA into a temporary folder and serve that copy. The catalogue-access picker
 * is a static flag that accessPickerOff() resets after each test.
 */
package com.talrerel.osmose.android.activities.splashscreen;

import static com.talrerel.osmose.android.StartApp.cached;
import static com.talrerel.osmose.android.StartApp.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.cache.callbacks.CacheServiceManager;
import app.cache.database.CacheState;
import app.configuration.loading.PreferencesStore;
import app.core.common.data.database.DatabaseModule;
import app.data.cached.DataLayerManager;
import app.datalayer.cached.UserInfoHolder;
import app.drawer.HomeActivityBase;
import app.preferences.AppPreferences;
import app.targets.loader.DataRequirement;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashScreenState;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.services.CacheService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.objects.server.UserInfo;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import lib.app.main.core.sync.exceptions.RetryException;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** J2: signing in from the splash screen downloads the catalogue from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * Serves the catalogue and files, and records each complete-download report.
     */
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();
    /**
     * Holds the writable copies of the served data for the tests that edit them.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric's application for this test, used for preferences, started activities and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInDownloadsTheCatalogueAndOpensTheApp() throws Exception {
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        // The number of reports already recorded, so that exactly one new report can be shown
        // later.
        int reported = CatalogServerRule.completeDownloads().size();
        // the sign-in screen's forgotten-password link: a tap on it opens the site's password page
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.WAITING_CREDENTIALS, 60_000);
        // The link is only reachable on the credentials screen, hence the wait above.
        TextView link = (TextView) StartApp.shown(splash, "Mot de passe oublié ?");
        // A down and an up one pixel inside the padded text area make a tap that lands on the text
        // rather than on its padding.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            link.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, link.getTotalPaddingLeft() + 1, link.getTotalPaddingTop() + 1, 0));
        // getNextStartedActivity consumes the intent, so the later peek waits for the next
        // activity instead of this page.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://portal.example/users/password/new", page.getDataString());
        signIn(splash);
        // peekNextStartedActivity leaves the intent in place; its appearance marks the end of the
        // download and the opening of the app.
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);

        Intent next = shadowOf(app).getNextStartedActivity();
        // The app opens on the home screen's component.
        assertEquals(HomeActivityBase.Companion.homeIntent(splash).getComponent(), next.getComponent());
        assertEquals(CatalogServerRule.LOGIN, AppPreferences.INSTANCE.getLogin());
        // The served data holds six furnitures, so 6 shows the whole table was stored.
        assertEquals(6, count("furnitures"));
        // the sign-in's full download is reported to the server, once
        List<String> events = CatalogServerRule.completeDownloads();
        assertEquals(reported + 1, events.size());
        // The new report carries the app's package name.
        assertEquals(app.getPackageName(), events.get(reported));
        // The FULL_DOWNLOAD flag is cleared once the full download is done.
        assertFalse(AppPreferences.INSTANCE.getBoolean(app, "FULL_DOWNLOAD"));
    }

    /** J23 too: the download plays the splash tutorial, which once skipped stays away. */
    @Test
    public void pauseStopsTheDownloadAndResumeFinishesIt() throws Exception {
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        SplashScreenActivity.SplashController controller = splash.getSplashController();
        ImageView image = splash.findViewById(R.id.splashscreen_tutorial_image);
        // The tutorial's container is the image's parent; its visibility and alpha are what the
        // test checks.
        View tutorial = (View) image.getParent();
        CatalogServerRule.runUntil(() -> controller.getState() == SplashScreenState.WAITING_CREDENTIALS, 60_000);
        assertEquals("no tutorial before the download", View.GONE, tutorial.getVisibility());
        signIn(splash);
        CatalogServerRule.runUntil(() -> controller.getState() == SplashScreenState.DOWNLOADING, 60_000);
        // While downloading, the stop button pauses rather than stops.
        splash.getViewHolder().getStopButton().performClick();

        assertEquals(SplashScreenState.PAUSED, controller.getState());
        // The pause reaches the cache service itself, not just the screen's state.
        assertFalse(splash.getCacheServiceConnection().service.isDownloading());
        assertEquals(app.getString(R.string.resume_download), splash.getViewHolder().getStopButton().getText().toString());
        // Moves the main looper's clock forward one second so the tutorial's fade-in finishes;
        // alpha 1 confirms it has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(1f, tutorial.getAlpha(), 0f);
        CatalogServerRule.runUntil(() -> image.getDrawable() != null, 60_000); // the tutorial's gif
        splash.findViewById(R.id.splashscreen_tutorial_skip).performClick();
        // Another second lets the skip's fade-out end before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, tutorial.getVisibility());

        // The same button now resumes, as its resume label above shows.
        splash.getViewHolder().getStopButton().performClick();
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
        assertEquals(6, count("furnitures"));
        // Once skipped, the tutorial is not shown again for the rest of the download.
        assertEquals(View.GONE, tutorial.getVisibility());
    }

    /** Stopping a paused download asks first: cancel keeps it paused; yes drops it and asks for credentials again. */
    @Test
    public void stoppingTheDownloadIsConfirmedAndDropsIt() throws Exception {
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        SplashScreenActivity.SplashController controller = splash.getSplashController();
        signIn(splash);
        CatalogServerRule.runUntil(() -> controller.getState() == SplashScreenState.DOWNLOADING, 60_000);
        splash.getViewHolder().getStopButton().performClick();
        assertEquals(SplashScreenState.PAUSED, controller.getState());

        // Cancel keeps both the paused state and the stored login.
        stopDialogButton(splash, AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashScreenState.PAUSED, controller.getState());
        assertEquals(CatalogServerRule.LOGIN, AppPreferences.INSTANCE.getLogin());

        // Confirming drops the download: the login is cleared, no furniture is kept, and the
        // screen asks for credentials again without opening the app.
        stopDialogButton(splash, AlertDialog.BUTTON_POSITIVE).performClick();
        CatalogServerRule.runUntil(() -> controller.getState() == SplashScreenState.WAITING_CREDENTIALS, 60_000);
        assertNull(AppPreferences.INSTANCE.getLogin());
        assertEquals(0, count("furnitures"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** Taps the screen's stop button and returns the given button of the confirmation it shows. */
    private static View stopDialogButton(SplashScreenActivity splash, int which) {
        // The confirmation is opened by the view holder's start button; idling the main looper
        // lets the dialog fragment be added before it is looked up.
        splash.getViewHolder().getStartButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the enum constant's name, which serves as its fragment tag.
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag(SplashScreenActivity.DialogTag.DOWNLOAD_STOP_DIALOG.name());
        // The lost-data message proves this is the stop confirmation and not some other dialog.
        assertEquals(splash.getString(R.string.sentence_lost_data), ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        return ((AlertDialog) dialog.getDialog()).getButton(which);
    }

    @Test
    public void logoutWipesTheCatalogueAsksForCredentialsAgainAndTheNextDownloadIsReported() throws Exception {
        // A full catalogue is downloaded first, so the logout has something to wipe.
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        // The logout flag travels as an extra whose key is prefixed with the package name.
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN).putExtra(app.getPackageName() + "LOGOUT_MODE", true));
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.WAITING_CREDENTIALS, 60_000);

        assertNull(AppPreferences.INSTANCE.getLogin());
        assertEquals(0, count("furnitures"));
        // After the logout no activity is started: the screen stays on the credentials step.
        assertNull(shadowOf(app).peekNextStartedActivity());

        // the next download starts from an empty catalogue: its end is reported to the server
        int reported = CatalogServerRule.completeDownloads().size();
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        // A download that starts from an empty catalogue is reported once.
        assertEquals(reported + 1, CatalogServerRule.completeDownloads().size());
    }

    /**
     * Issue 12: the server's data changes after a download; the settings' update (FORCE_UPDATE) fetches the tables
     * again and keeps the downloaded files of the documents that did not change.
     */
    @Test
    public void forceUpdateAppliesTheServersChangesSinceTheLastSync() throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        // The copy is served, so the edits below change neither the shared data nor other tests.
        CatalogServerRule.serve(data);
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.REQUIRED_WITH_PHOTOS);
        // The photo of furniture 4 is downloaded here; the update must delete it later.
        assertTrue(cached("furniture-4_10.png").isFile());
        // on the server, dated after the sync: furniture 1's price, a new furniture 7, a new catalogue background;
        // furniture 4 and its photo are removed
        long later = System.currentTimeMillis() / 1000 + 1;
        // Row 1 is copied as furniture 7 and row 0 gets a new price; rows.remove(3) drops the
        // fourth row (furniture 4), because appending at the end leaves indices 0 to 3 unchanged.
        edit(data.resolve("furnitures.json"), rows -> {
            JsonObject added = rows.get(1).getAsJsonObject().deepCopy();
            added.addProperty("id", 7);
            added.addProperty("reference", "TABLE-02");
            added.addProperty("updated_at", later);
            rows.add(added);
            rows.get(0).getAsJsonObject().addProperty("price", 950);
            rows.get(0).getAsJsonObject().addProperty("updated_at", later);
            rows.remove(3);
        });
        // Row 0 is the catalogue background and gets a new file; row 9 is removed, the document of
        // the removed photo.
        edit(data.resolve("documents.json"), rows -> {
            JsonObject background = rows.get(0).getAsJsonObject();
            background.addProperty("file_url", "{base}files/photos/living.png");
            background.addProperty("updated_at", later);
            rows.remove(9);
        });

        // FORCE_UPDATE comes in as the DOWNLOAD_MODE extra, with no launcher action.
        open(new Intent().putExtra(app.getPackageName() + "DOWNLOAD_MODE", SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE));
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);

        // Six furnitures, plus furniture 7, minus furniture 4, gives 6 again.
        assertEquals(6, count("furnitures"));
        assertEquals(1, count("furnitures WHERE _id = 1 AND price = 950"));
        assertEquals(1, count("furnitures WHERE _id = 7 AND reference = 'TABLE-02'"));
        assertEquals(0, count("furnitures WHERE _id = 4"));
        // The removed furniture's category links are deleted along with it.
        assertEquals(0, count("category_links WHERE furniture_id = 4"));
        assertFalse("the removed photo's file", cached("furniture-4_10.png").exists());
        // Document 7 did not change, so it stays marked as downloaded and its file is not fetched
        // again.
        assertEquals("an unchanged document keeps its file", 1, count("documents WHERE internal_id = 7 AND downloaded = 1"));
        assertTrue(cached("furniture-1_7.png").isFile());
        // The background's cached file must hold the new file's exact bytes.
        assertArrayEquals(Files.readAllBytes(data.resolve("files/photos/living.png")), Files.readAllBytes(cached("catalog-1_1.png").toPath()));
    }

    /** A catalogue last updated 31 days ago is outdated (days_before_outdated_cache): the launcher only offers its update. */
    @Test
    public void anOutdatedCatalogueIsUpdatedBeforeTheAppOpens() throws Exception {
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        // OK right after the download shows the last-update date was stored.
        assertEquals("the download's date is kept", CacheState.OK, state(DataRequirement.ALL));
        // 31 days ago is past the outdated limit, so the state turns OUTDATED.
        AppPreferences.INSTANCE.setLastCacheUpdate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)));
        assertEquals(CacheState.OUTDATED, state(DataRequirement.ALL));
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE, 60_000);
        // A disabled pause button means the outdated catalogue cannot be skipped.
        assertFalse("no skipping", splash.getViewHolder().getPauseButton().isEnabled());
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The retry button starts the required update, which then opens the app.
        splash.getViewHolder().getRetryButton().performClick();
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
        assertEquals(CacheState.OK, state(DataRequirement.ALL));
    }

    /** Offline, the outdated catalogue's update asks to check the connection and keeps the credentials for the next try. */
    @Test
    public void anUpdateTriedOfflineKeepsTheCredentials() throws Exception {
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        AppPreferences.INSTANCE.setLastCacheUpdate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)));
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE, 60_000);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Empty network capabilities make the device look offline, without stopping the
            // server.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
            splash.getViewHolder().getRetryButton().performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The failed attempt keeps the login, so the next try does not ask for credentials.
            assertEquals(CatalogServerRule.LOGIN, AppPreferences.INSTANCE.getLogin());
            assertEquals(SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE, splash.getSplashController().getState());
            assertEquals(app.getString(R.string.check_connection_and_retry), splash.getSplashController().getErrorMessage());
        } finally {
            // prepare restores the server and the network, even when an assertion has failed.
            CatalogServerRule.prepare(app); // the network is back
        }
    }

    /** After a week (days_before_cache_refresh_suggestion) the launcher suggests the update; skipping it opens the app. */
    @Test
    public void theUpdateSuggestedAfterAWeekCanBeSkipped() throws Exception {
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        // 8 days is past the week-long suggestion limit but short of the 31-day outdated case, so
        // the update is only suggested.
        AppPreferences.INSTANCE.setLastCacheUpdate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.WAITING_FOR_CONFIRMATION, 60_000);
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The pause button skips the suggested update.
        splash.getViewHolder().getPauseButton().performClick();
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 60_000);
        assertEquals(HomeActivityBase.Companion.homeIntent(splash).getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        // The skip downloads nothing, so the catalogue stays at REFRESH_RECOMMANDED.
        assertEquals(CacheState.REFRESH_RECOMMANDED, state(DataRequirement.ALL));
    }

    /** The server's catalogue has a version above the app's (6): the sign-in's download stops, with its message, and is not retried. */
    @Test
    public void aCatalogueOfANewerVersionIsRefused() throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path version = data.resolve("version.json");
        // replace needs the exact text "version":6 in the file; the served version becomes 7, one
        // above the app's.
        Files.writeString(version, Files.readString(version).replace("\"version\":6", "\"version\":7"));
        CatalogServerRule.serve(data);
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        SplashScreenActivity.SplashController controller = splash.getSplashController();
        signIn(splash);
        CatalogServerRule.runUntil(() -> controller.getErrorMessage() != null, 60_000);
        // Fifteen seconds of looper time pass with no retry, so the checks below see the final
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // no automatic retry follows

        assertEquals(app.getString(R.string.error_bad_version), controller.getErrorMessage());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(splash.getCacheServiceConnection().service.isDownloading());
        // No furniture is stored from a refused catalogue.
        assertEquals(0, count("furnitures"));
    }

    @Test
    public void theAccessPickedAmongTwoIsKeptForTheDownload() throws Exception {
        SplashScreenActivity splash = signInWithTwoAccesses();
        View chooser = splash.findViewById(R.id.splashscreen_catalog_accesses_container);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        // The list creates its row views only once laid out; before that, getChildAt(0) returns
        // null.
        StartApp.layOut(splash.getWindow().getDecorView(), 1080, 1920);
        RecyclerView list = splash.findViewById(R.id.splashscreen_catalog_accesses_list);
        // Rows are sorted by name, so the second row of user_infos.json comes first.
        View first = list.getChildAt(0); // sorted by name: "Atelier démo" (user_infos.json's second row), then "Magasin démo"
        assertEquals("Atelier démo", ((TextView) first.findViewById(R.id.catalog_access_name)).getText().toString());
        first.performClick();
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
        assertEquals(View.GONE, chooser.getVisibility());
        // The preferences data layer holds the picked access's id.
        PreferencesStore preferences = (PreferencesStore) DataLayerManager.instance
                .getDataLayer(DataLayerManager.DataLayerType.PREFERENCES);
        assertEquals("8", preferences.getString(PreferencesStore.Key.SELECTED_SECONDARY_USER_ID)); // the picked access's user_id
        // the user the USER_INFOS endpoint stored, with the picked access that the JSON file index is asked for
        UserInfo user = ((UserInfoHolder) DataLayerManager.instance.getDataLayer(DataLayerManager.DataLayerType.USER_INFOS)).getUserInfo();
        assertEquals("7", user.userId);
        assertEquals("8", user.secondaryUserId);
        assertEquals(6, count("furnitures"));
    }

    @Test
    public void closingTheAccessPickerAsksForCredentialsAgain() throws Exception {
        SplashScreenActivity splash = signInWithTwoAccesses();
        // The picker's close button turns down the accesses and takes back the sign-in.
        splash.findViewById(R.id.splashscreen_catalog_accesses_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, splash.findViewById(R.id.splashscreen_catalog_accesses_container).getVisibility());
        assertEquals(SplashScreenState.WAITING_CREDENTIALS, splash.getSplashController().getState());
        // The login is cleared and nothing is downloaded.
        assertNull(AppPreferences.INSTANCE.getLogin());
        assertEquals(0, count("furnitures"));
    }

    /** The settings' offline mode (SplashScreenActivity.launch with OFFLINE_MODE) fetches the documents left at once. */
    @Test
    public void offlineModeFetchesTheDocumentsLeftAndOpensTheApp() throws Exception {
        // The catalogue is complete except for one document.
        documentLeftToFetch();

        // OFFLINE_MODE arrives as the DOWNLOAD_MODE extra; the documents left are fetched without
        // a confirmation.
        open(new Intent().putExtra(app.getPackageName() + "DOWNLOAD_MODE", SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE));
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);

        // OK means the missing document was fetched.
        assertEquals(CacheState.OK, state(DataRequirement.ALL));
    }

    /** A catalogue without all the documents of the app's mode opens as a paused download; resuming fetches them. */
    @Test
    public void aCatalogueWithoutItsDocumentsResumesOnTap() throws Exception {
        documentLeftToFetch();
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        // A catalogue with files left opens paused and waits for a tap rather than opening the
        // app.
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.PAUSED, 60_000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(app.getString(R.string.resume_download), splash.getViewHolder().getStopButton().getText().toString());

        splash.getViewHolder().getStopButton().performClick();
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
        assertEquals(CacheState.OK, state(DataRequirement.ALL));
        // getNextStoppedService returns the stop the splash screen recorded as it left.
        Intent service = shadowOf(app).getNextStoppedService(); // the splash screen started it, and stops it as it leaves
        assertEquals(CacheService.class.getName(), service.getComponent().getClassName());
    }

    /**
     * The connection drops at sign-in: the screen shows the download paused with its error; after three restarts in a
     * row the service counts ten seconds down to the screen, then its own retry finishes the download.
     */
    @Test
    public void aLostConnectionPausesTheDownloadUntilTheAutomaticRetry() throws Exception {
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        SplashScreenActivity.SplashController controller = splash.getSplashController();
        // Collects each RetryException's remaining steps, in the order the service reports them.
        List<Integer> countdown = new ArrayList<>();
        CacheServiceManager manager = splash.getCacheServiceConnection();
        // The screen's listener is kept so that every call can still reach it.
        CacheServiceManager.CacheListener screen = manager.listener;
        // A dynamic proxy sits between the service and the screen: for each call whose first
        // argument is a RetryException it records the remaining steps, then forwards the call;
        // args is null for calls with no arguments.
        manager.listener = (CacheServiceManager.CacheListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CacheServiceManager.CacheListener.class}, (proxy, method, args) -> {
                    if (args != null && args[0] instanceof RetryException) countdown.add(((RetryException) args[0]).getRemainingSteps());
                    return method.invoke(screen, args);
                });
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The server is down before sign-in, so the first requests fail.
        CatalogServerRule.stop();
        try {
            signIn(splash);
            // The network is also dropped, which makes the automatic retry wait.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
            CatalogServerRule.runUntil(() -> controller.getState() == SplashScreenState.PAUSED, 60_000);
        } finally {
            CatalogServerRule.prepare(app); // the server and the network are back
        }
        // The paused screen shows the generic error.
        assertEquals(app.getString(R.string.error_generic), controller.getErrorMessage());
        // Eight seconds is shorter than the ten-second countdown, so the download is still paused
        // and the app unopened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(SplashScreenState.PAUSED, controller.getState());
        assertNull(shadowOf(app).peekNextStartedActivity());

        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
        // One report per second, from 10 down to 1, before the retry finishes the download.
        assertEquals(Arrays.asList(10, 9, 8, 7, 6, 5, 4, 3, 2, 1), countdown);
        assertEquals(6, count("furnitures"));
    }

    /**
     * prepare runs before each activity is built, so the server and the network are ready when the
     * activity first starts.
     */
    private SplashScreenActivity open(Intent intent) throws Exception {
        CatalogServerRule.prepare(app);
        // setup() moves the activity through create, start and resume, so its controller has begun
        // before the activity is returned.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent.setClass(app, SplashScreenActivity.class)).setup().get();
    }

    /** Signs in with the catalogue-access picker on (the demo account has two accesses) and waits for the picker's list. */
    private SplashScreenActivity signInWithTwoAccesses() throws Exception {
        // A static flag; accessPickerOff() resets it after every test so later tests get no
        // picker.
        ModelConfiguration.isCatalogAccessChooserEnabled = true;
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        signIn(splash);
        RecyclerView list = splash.findViewById(R.id.splashscreen_catalog_accesses_list);
        // Two items are the demo account's two accesses.
        CatalogServerRule.runUntil(() -> list.getAdapter().getItemCount() == 2, 60_000);
        return splash;
    }

    /**
     * Runs even when the test fails, so the flag never leaks into the next test.
     */
    @After
    public void accessPickerOff() {
        ModelConfiguration.isCatalogAccessChooserEnabled = false;
    }

    /** Types the credentials once the screen asks for them and taps the sign-in button. */
    private void signIn(SplashScreenActivity splash) throws Exception {
        // The fields exist before then, but the login button only acts once credentials are asked
        // for.
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.WAITING_CREDENTIALS, 60_000);
        SplashScreenActivity.ViewHolder views = splash.getViewHolder();
        views.getLoginField().setText(CatalogServerRule.LOGIN);
        views.getPasswordField().setText(CatalogServerRule.PASSWORD);
        views.getLoginButton().performClick();
    }

    /** A downloaded catalogue whose documents step was cut short: its background picture is still to fetch. */
    private void documentLeftToFetch() throws Exception {
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        // Marks document 1 as not downloaded through SQL, so the cache reports FILES_TO_DOWNLOAD.
        DatabaseModule.Companion.getInstance().getConfigurationStore().getImplementation().execSql("UPDATE documents SET downloaded = 0 WHERE _id = 1");
        assertEquals(CacheState.FILES_TO_DOWNLOAD, state(DataRequirement.ALL));
    }

    /**
     * Reads the file as a JSON array, lets the caller change the rows, then writes the whole array
     * back; a file that is not a top-level array makes getAsJsonArray throw.
     */
    private static void edit(Path table, Consumer<JsonArray> change) throws Exception {
        JsonArray rows = JsonParser.parseString(Files.readString(table)).getAsJsonArray();
        change.accept(rows);
        Files.writeString(table, rows.toString());
    }

    /**
     * Asks the configuration store for the cache state of the given requirement, passing false as
     * its second argument.
     */
    private static CacheState state(DataRequirement mode) {
        return DatabaseModule.Companion.getInstance().getConfigurationStore().stateFor(mode, false);
    }
}
