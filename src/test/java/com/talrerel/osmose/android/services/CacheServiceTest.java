/*
 * Drives the catalogue download service under Robolectric against the test catalogue server. It
 * checks what each download mode stores and how progress and the end are shown in notification 1.
 * It also checks that only a sign-in's full download is reported to the server, and how a full
 * disk, a closed app and a download with no bound screen end. Most tests seed a login and
 * password, bind through the server rule with a listener, start a download by mode name, and wait
 * on a flag the listener sets. Others use the rule's one-call download, or build the service
 * directly to control its lifecycle. Results are read back as table row counts, cached file names
 * and the configuration store's cache states.
 */
package com.talrerel.osmose.android.services;

import static com.talrerel.osmose.android.StartApp.cached;
import static com.talrerel.osmose.android.StartApp.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import app.cache.callbacks.CacheServiceManager;
import app.cache.database.CacheState;
import app.cache.database.DatabaseCache;
import app.cache.ipc.ICacheService;
import app.core.common.data.database.DatabaseModule;
import app.preferences.AppPreferences;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import app.targets.loader.DataRequirement;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** J17: the catalogue service, started and bound as the splash screen does, downloads from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void boundServiceDownloadsTheCatalogueWithAProgressNotification() throws Exception {
        // Credentials are seeded before binding so the download has a login to use; the closed-app
        // test later checks that this login is cleared.
        AppPreferences.INSTANCE.getPreferences().edit().putString("LOGIN", "a@b.c").putString("PASSWORD", "p").commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One-element arrays let the anonymous listener write results back, since Java only lets
        // it capture effectively final locals.
        int[] progress = {0};
        boolean[] notified = {false}, finished = {false};
        CacheServiceManager manager = CatalogServerRule.bind(app, new Listener() {
            @Override public void onPageUpdated(String title, String text, int value) {
                // Math.max keeps the highest value seen, so a later lower update cannot hide that
                // progress was reported.
                progress[0] = Math.max(progress[0], value);
                Notification shown = shadowOf(notifications).getNotification(1);
                // Notification 1 is looked up on every update; the OR keeps the flag true once any
                // update found it showing progress above 0.
                notified[0] |= shown != null && shadowOf(shown).getProgress() > 0;
            }
            @Override public void onPause() { finished[0] = true; }
        });
        // The service takes the mode as its enum constant's name, not as the enum itself.
        manager.service.startDownload(SplashscreenDownloadMode.ALL.name());
        // Checked right after the call returns, so startDownload must mark the service as
        // downloading before any of the work runs.
        assertTrue(manager.service.isDownloading());
        CatalogServerRule.runUntil(() -> finished[0], 120_000);

        assertFalse(manager.service.isDownloading());
        assertTrue("progress reported", progress[0] > 0);
        assertTrue("the notification shows the progress", notified[0]);
        // At the end the progress notification is cancelled, not left showing a finished bar.
        assertNull("notification dismissed at the end", shadowOf(notifications).getNotification(1));
        assertEquals(6, count("furnitures"));
        assertEquals(6, count("categories"));
        // ALL fetches the catalogue's own files (its background picture, named after its row), not the products' photos
        assertTrue(cached("catalog-1_1.png").isFile());
        assertFalse(cached("furniture-1_7.png").exists());
    }

    @Test
    public void requiredWithPhotosFetchesTheProductsPhotos() throws Exception {
        // The assertions right after this call rely on the download having finished when it
        // returns.
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_WITH_PHOTOS);

        assertTrue(cached("furniture-1_7.png").isFile());
        assertTrue(cached("shade-2_12.png").isFile());
        assertEquals(6, count("furnitures"));
    }

    /** The sign-in marks its download as full (FULL_DOWNLOAD): its end is reported to the server once, the update after it is not. */
    @Test
    public void onlyAFullDownloadIsReported() throws Exception {
        AppPreferences.INSTANCE.setBoolean(app, "FULL_DOWNLOAD", true); // as the splash screen's sign-in button does
        // A baseline is taken because earlier downloads may already be recorded. If 2 are recorded
        // here, exactly 3 are expected after the full download.
        int reported = CatalogServerRule.completeDownloads().size();
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        assertEquals(reported + 1, CatalogServerRule.completeDownloads().size());
        // The flag is cleared once the report is sent, which is why the FORCE_UPDATE below adds no
        // report and the count stays at the baseline plus one.
        assertFalse(AppPreferences.INSTANCE.getBoolean(app, "FULL_DOWNLOAD"));

        CatalogServerRule.download(app, SplashscreenDownloadMode.FORCE_UPDATE);
        assertEquals(reported + 1, CatalogServerRule.completeDownloads().size());
    }

    @Test
    public void withoutFreeSpaceTheDocumentsStepFailsForGood() throws Exception {
        AppPreferences.INSTANCE.getPreferences().edit().putString("LOGIN", "a@b.c").putString("PASSWORD", "p").commit();
        Throwable[] fatal = {null};
        CacheServiceManager manager = CatalogServerRule.bind(app, new Listener() {
            // Only fatal errors are kept; non-fatal ones are ignored, so the wait below ends on
            // the first fatal error.
            @Override public void onError(Throwable error, boolean isFatal) { if (isFatal) fatal[0] = error; }
        });
        // Reset after binding and before starting, so that the download itself is what meets the
        // full device.
        org.robolectric.shadows.ShadowStatFs.reset(); // a full device
        manager.service.startDownload(SplashscreenDownloadMode.ALL.name());
        CatalogServerRule.runUntil(() -> fatal[0] != null, 120_000);

        // Compared by simple name because the exception's class is not imported here.
        assertEquals("NotEnoughSpaceException", fatal[0].getClass().getSimpleName());
        assertFalse(manager.service.isDownloading());
        // A fatal space error leaves the service idle with no automatic retry pending.
        assertFalse("nothing left to resume", manager.service.canAutoRetry());
    }

    @Test
    public void minimalDataFetchesTheCataloguesOwnFilesOnly() throws Exception {
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_WITH_MINIMAL_DATA);

        assertEquals(6, count("furnitures"));
        assertTrue(cached("catalog-1_1.png").isFile());
        assertFalse(cached("furniture-1_7.png").exists());
        // The minimal requirement is met even though the products' photos are missing, which the
        // next line checks as a separate state.
        assertEquals(CacheState.OK, store().stateFor(DataRequirement.REQUIRED_WITH_MINIMAL_DATA, false));
        assertEquals("the products' photos are left", CacheState.FILES_TO_DOWNLOAD, store().stateFor(DataRequirement.REQUIRED_WITH_PHOTOS, false));
    }

    @Test
    public void closedDuringTheFirstDownloadTheServiceLeavesNoPartialCatalogue() throws Exception {
        AppPreferences.INSTANCE.getPreferences().edit().putString("LOGIN", "a@b.c").putString("PASSWORD", "p").commit();
        // The service is built directly instead of through bind, so the test holds the
        // ServiceController and can destroy the service mid-download.
        CatalogServerRule.prepare(app);
        ServiceController<CacheService> controller = Robolectric.buildService(CacheService.class).create();
        ICacheService service = (ICacheService) controller.get().onBind(new Intent(app, CacheService.class));
        service.startDownload(SplashscreenDownloadMode.ALL.name());
        // Waiting for the first rows of langs puts the destroy in the middle of the download,
        // after some rows were already written.
        CatalogServerRule.runUntil(() -> count("langs") > 0, 60_000);
        controller.destroy(); // Android stops the service: the app was closed

        assertFalse(service.isDownloading());
        // Closing during the first download also drops the stored login.
        assertNull(AppPreferences.INSTANCE.getLogin());
        Thread.sleep(2000); // calls under way end without writing
        // Runs main-looper work posted by the calls that ended, so the counts below see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows written before the destroy are removed as well, leaving the catalogue tables empty.
        assertEquals(0, count("langs"));
        assertEquals(0, count("furnitures"));
    }

    /** With no screen bound to hear the end, the service leaves a "download complete" notification and stops itself. */
    @Test
    public void aDownloadEndingWithNoScreenIsNotifiedAndTheServiceStops() throws Exception {
        AppPreferences.INSTANCE.getPreferences().edit().putString("LOGIN", "a@b.c").putString("PASSWORD", "p").commit();
        CatalogServerRule.prepare(app);
        ServiceController<CacheService> controller = Robolectric.buildService(CacheService.class).create();
        ICacheService service = (ICacheService) controller.get().onBind(new Intent(app, CacheService.class));
        service.startDownload(SplashscreenDownloadMode.ALL.name());
        // Ends once the service has called stopSelf, which Robolectric records on the service's
        // shadow.
        CatalogServerRule.runUntil(() -> shadowOf(controller.get()).isStoppedBySelf(), 120_000);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The end notification reuses id 1, the id the progress notification used, now titled with
        // the download_complete string.
        assertEquals(app.getString(com.talrerel.osmose.android.jcbordelet.R.string.download_complete),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
        assertFalse(service.isDownloading());
        assertEquals(6, count("furnitures"));
        // Robolectric only records stopSelf without destroying the service, so the test destroys
        // it to end its lifecycle.
        controller.destroy(); // as Android does once the service stopped itself
    }

    /** A product photo whose URL has a slash in its query string is fetched like the others. */
    @Test
    public void aPhotoWhoseUrlQueryHoldsASlashIsFetched() throws Exception {
        // The served data is copied to a temporary folder so the edit below leaves the shared DATA
        // set untouched.
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path documents = data.resolve("documents.json");
        // Matching the closing quote edits only the JSON string value, turning
        // files/photos/sofa.png into files/photos/sofa.png?size=w/400.
        Files.writeString(documents, Files.readString(documents).replace("files/photos/sofa.png\"", "files/photos/sofa.png?size=w/400\""));
        CatalogServerRule.serve(data);
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_WITH_PHOTOS);

        assertEquals(6, count("furnitures"));
        // OK for the photos requirement shows every product photo, the edited one included, was
        // stored.
        assertEquals(CacheState.OK, store().stateFor(DataRequirement.REQUIRED_WITH_PHOTOS, false));
    }

    /**
     * Reads the configuration store from the database module's shared instance; the tests query it
     * for a cache state per data requirement.
     */
    private static DatabaseCache store() {
        return DatabaseModule.Companion.getInstance().getConfigurationStore();
    }

    /**
     * A listener that does nothing, so each test overrides only the callbacks it reads.
     */
    private static class Listener implements CacheServiceManager.CacheListener {
        @Override public void onConnected() { }
        @Override public void onPageLoaded(String title, String text, int progress) { }
        @Override public void onPageUpdated(String title, String text, int progress) { }
        @Override public void onError(Throwable error, boolean isFatal) { }
        @Override public void onInit() { }
        @Override public void onPause() { }
        @Override public void onFinished() { }
    }
}
