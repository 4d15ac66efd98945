package com.talrerel.osmose.android.activities.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.cache.database.CacheState;
import app.configuration.loading.PreferencesStore;
import app.core.common.data.database.DatabaseModule;
import app.data.cached.DataLayerManager;
import app.drawer.HomeActivityBase;
import app.database.tables.TypedCursor;
import app.preferences.AppPreferences;
import app.targets.loader.DataRequirement;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashScreenState;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.services.CacheService;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** J2: signing in from the splash screen downloads the catalogue from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInDownloadsTheCatalogueAndOpensTheApp() throws Exception {
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        signIn(splash);
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivityBase.Companion.homeIntent(splash).getComponent(), next.getComponent());
        assertEquals(CatalogServerRule.LOGIN, AppPreferences.INSTANCE.getLogin());
        assertEquals(4, count("furnitures"));
    }

    @Test
    public void pauseStopsTheDownloadAndResumeFinishesIt() throws Exception {
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        SplashScreenActivity.SplashController controller = splash.getSplashController();
        signIn(splash);
        CatalogServerRule.runUntil(() -> controller.getState() == SplashScreenState.DOWNLOADING, 10_000);
        splash.getViewHolder().getStopButton().performClick();

        assertEquals(SplashScreenState.PAUSED, controller.getState());
        assertFalse(splash.getCacheServiceConnection().service.isDownloading());
        assertEquals(app.getString(com.talrerel.osmose.android.jcbordelet.R.string.resume_download), splash.getViewHolder().getStopButton().getText().toString());
        splash.getViewHolder().getStopButton().performClick();
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
        assertEquals(4, count("furnitures"));
    }

    @Test
    public void logoutWipesTheCatalogueAndAsksForCredentialsAgain() throws Exception {
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN).putExtra(app.getPackageName() + "LOGOUT_MODE", true));
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.WAITING_CREDENTIALS, 30_000);

        assertNull(AppPreferences.INSTANCE.getLogin());
        assertEquals(0, count("furnitures"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void forceUpdateDownloadsTheCatalogueAgain() throws Exception {
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        DatabaseModule.Companion.getInstance().getConfigurationStore().getImplementation().execSql("DELETE FROM furnitures WHERE _id = 4");
        // as the settings' update does (SplashScreenActivity.launch)
        open(new Intent().putExtra(app.getPackageName() + "DOWNLOAD_MODE", SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE));
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);

        assertEquals(4, count("furnitures"));
    }

    @Test
    public void theAccessPickedAmongTwoIsKeptForTheDownload() throws Exception {
        ModelConfiguration.isCatalogAccessChooserEnabled = true;
        try {
            SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
            signIn(splash);
            RecyclerView list = splash.findViewById(R.id.splashscreen_catalog_accesses_list);
            CatalogServerRule.runUntil(() -> list.getAdapter().getItemCount() == 2, 30_000);
            View chooser = splash.findViewById(R.id.splashscreen_catalog_accesses_container);
            assertEquals(View.VISIBLE, chooser.getVisibility());
            layOut(splash);
            View first = list.getChildAt(0); // sorted by name: "Atelier démo" (user_infos.json's second row), then "Magasin démo"
            assertEquals("Atelier démo", ((TextView) first.findViewById(R.id.catalog_access_name)).getText().toString());
            first.performClick();
            CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
            assertEquals(View.GONE, chooser.getVisibility());
        } finally {
            ModelConfiguration.isCatalogAccessChooserEnabled = false;
        }
        PreferencesStore preferences = (PreferencesStore) DataLayerManager.instance
                .getDataLayer(DataLayerManager.DataLayerType.PREFERENCES);
        assertEquals("8", preferences.getString(PreferencesStore.Key.SELECTED_SECONDARY_USER_ID)); // the picked access's user_id
        assertEquals(4, count("furnitures"));
    }

    @Test
    public void closingTheAccessPickerAsksForCredentialsAgain() throws Exception {
        ModelConfiguration.isCatalogAccessChooserEnabled = true;
        try {
            SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
            signIn(splash);
            RecyclerView list = splash.findViewById(R.id.splashscreen_catalog_accesses_list);
            CatalogServerRule.runUntil(() -> list.getAdapter().getItemCount() == 2, 30_000);
            splash.findViewById(R.id.splashscreen_catalog_accesses_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(View.GONE, splash.findViewById(R.id.splashscreen_catalog_accesses_container).getVisibility());
            assertEquals(SplashScreenState.WAITING_CREDENTIALS, splash.getSplashController().getState());
            assertNull(AppPreferences.INSTANCE.getLogin());
            assertEquals(0, count("furnitures"));
        } finally {
            ModelConfiguration.isCatalogAccessChooserEnabled = false;
        }
    }

    /** The settings' offline mode (SplashScreenActivity.launch with OFFLINE_MODE) fetches the documents left at once. */
    @Test
    public void offlineModeFetchesTheDocumentsLeftAndOpensTheApp() throws Exception {
        documentLeftToFetch();

        open(new Intent().putExtra(app.getPackageName() + "DOWNLOAD_MODE", SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE));
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);

        assertEquals(CacheState.OK, state(DataRequirement.ALL));
    }

    /** A catalogue without all the documents of the app's mode opens as a paused download; resuming fetches them. */
    @Test
    public void aCatalogueWithoutItsDocumentsResumesOnTap() throws Exception {
        documentLeftToFetch();
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.PAUSED, 30_000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(app.getString(R.string.resume_download), splash.getViewHolder().getStopButton().getText().toString());

        splash.getViewHolder().getStopButton().performClick();
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
        assertEquals(CacheState.OK, state(DataRequirement.ALL));
        Intent service = shadowOf(app).getNextStoppedService(); // the splash screen started it, and stops it as it leaves
        assertEquals(CacheService.class.getName(), service.getComponent().getClassName());
    }

    /** The connection drops at sign-in: the screen shows the download paused with its error, then the service's own retry finishes it. */
    @Test
    public void aLostConnectionPausesTheDownloadUntilTheAutomaticRetry() throws Exception {
        SplashScreenActivity splash = open(new Intent(Intent.ACTION_MAIN));
        SplashScreenActivity.SplashController controller = splash.getSplashController();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        CatalogServerRule.stop();
        try {
            signIn(splash);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
            CatalogServerRule.runUntil(() -> controller.getState() == SplashScreenState.PAUSED, 60_000);
        } finally {
            CatalogServerRule.prepare(app); // the server and the network are back
        }
        assertEquals(app.getString(R.string.error_generic), controller.getErrorMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(SplashScreenState.PAUSED, controller.getState());
        assertNull(shadowOf(app).peekNextStartedActivity());

        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 120_000);
        assertEquals(4, count("furnitures"));
    }

    private SplashScreenActivity open(Intent intent) throws Exception {
        CatalogServerRule.prepare(app);
        return Robolectric.buildActivity(SplashScreenActivity.class, intent.setClass(app, SplashScreenActivity.class)).setup().get();
    }

    /** Types the credentials once the screen asks for them and taps the sign-in button. */
    private void signIn(SplashScreenActivity splash) throws Exception {
        CatalogServerRule.runUntil(() -> splash.getSplashController().getState() == SplashScreenState.WAITING_CREDENTIALS, 10_000);
        SplashScreenActivity.ViewHolder views = splash.getViewHolder();
        views.getLoginField().setText(CatalogServerRule.LOGIN);
        views.getPasswordField().setText(CatalogServerRule.PASSWORD);
        views.getLoginButton().performClick();
    }

    private void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A downloaded catalogue whose documents step was cut short: its background picture is still to fetch. */
    private void documentLeftToFetch() throws Exception {
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        DatabaseModule.Companion.getInstance().getConfigurationStore().getImplementation().execSql("UPDATE documents SET downloaded = 0 WHERE _id = 1");
        assertEquals(CacheState.FILES_TO_DOWNLOAD, state(DataRequirement.ALL));
    }

    private static CacheState state(DataRequirement mode) {
        return DatabaseModule.Companion.getInstance().getConfigurationStore().stateFor(mode, false);
    }

    private static int count(String table) {
        try (TypedCursor c = DatabaseModule.Companion.getInstance().getConfigurationStore().getImplementation()
                .query("SELECT COUNT(*) FROM " + table, TypedCursor.DataType.LONG)) {
            c.moveToNext();
            return (int) c.getLong(0);
        } catch (RuntimeException | java.io.IOException e) {
            return 0; // the table is gone
        }
    }
}
