/*
 * A JUnit rule that runs the catalogue server the app downloads from and resets the app's stored
 * state around each test. before starts the server and empties the databases, preferences and
 * downloaded files. after waits for the configurator's queued operations, empties the state again,
 * and serves DATA again if a test switched folders. The server object is recorded both in a static
 * field, one per sandbox copy of this class, and in a system property shared by the whole JVM, so
 * only one server is started. download, bind and prepare reproduce the splash screen's sign-in.
 * runUntil drives the main looper while the app's background threads work.
 */
package com.talrerel.osmose.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import app.cache.callbacks.CacheServiceManager;
import app.cache.database.CacheStateStore;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.controller2.AppController;
import app.data.cached.DataLayerManager;
import app.dorraren.ConfiguratorController;
import app.parameters.AppParameters;
import app.preferences.AppPreferences;
import catalog.storage.CatalogDatabase;
import catalog.storage.LocalDatabase;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.services.CacheService;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The catalogue server stand-in (stubs/server/CatalogServer.java) for tests: serves stubs/server/data on
 * 127.0.0.1:8180, the address of the setting api_base_url. Use it as
 * {@code @Rule public final CatalogServerRule server = new CatalogServerRule();}.
 * The server is started once per test JVM and kept; if the port is already taken by a server that answers
 * (another sandbox's copy, or one started by hand), that one is used.
 * {@link #download} fills the app's databases (and document files) by the app's own download.
 */
public class CatalogServerRule extends ExternalResource {
    public static final int PORT = 8180;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";
    public static final Path DATA = Paths.get("stubs/server/data").toAbsolutePath();

    /**
     * This sandbox's view of the server; the OWNED property is what all sandboxes of the JVM
     * share.
     */
    private static Object server;
    /** The data folder served: {@link #DATA}, or a test's own copy (see {@link #serve}). */
    private static Path data = DATA;
    /** JVM-wide (all sandboxes): the server that this test JVM runs. */
    private static final String OWNED = "catalogServerRule.owned";

    @Override
    protected void before() throws Throwable {
        start();
        freshDatabases();
    }

    @Override
    protected void after() {
        // Queued operations are awaited first, then the state is emptied, then the default data
        // folder is served again.
        endConfiguratorOperations();
        freshDatabases();
        // Compared by identity: only a test that called serve with another folder switches back.
        if (data != DATA) try {
            serve(DATA);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's configurator outlives the test (the app is set up once a process), the main looper's messages
     * don't (Robolectric drops them): its queued operations, whose ends run on the main looper, end before the
     * test does, or the next test's load would wait behind one that never ends (ConfiguratorModel.enqueueOperation).
     */
    private static void endConfiguratorOperations() {
        // No controller yet means no configurator and so nothing queued.
        if (AppController.instance == null) return;
        ConfiguratorModel model = ((ConfiguratorController) AppController.getApiClient()).getModel();
        try {
            // The queue empties only as the main looper runs the operations' ends, which runUntil
            // drives.
            runUntil(model.pendingOperations::isEmpty, 60_000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves another data folder (a test's changed copy of {@link #DATA}) until the test ends. */
    public static synchronized void serve(Path folder) throws Exception {
        // The server is restarted on the same port with the new folder; stop, start and serve
        // share the class lock.
        stop();
        data = folder;
        start();
    }

    /**
     * The app opens its databases and preferences once a process (and keeps the cache_state row in memory):
     * in Robolectric's sandbox they outlive the test's application and its files. This reopens the databases,
     * empty, in the current test's application and empties the preferences and the downloaded files, so that
     * each test starts from no catalogue and no sign-in, and leaves none behind.
     */
    public static void freshDatabases() {
        Context app = RuntimeEnvironment.getApplication();
        // Deletes the downloaded files in the cache directory.
        FileUtils.deleteQuietly(new File(Model.files().directoryFor(DirectoryType.CACHE)));
        // commit writes synchronously, so the cleared preferences are in place before the removals
        // below.
        AppPreferences.INSTANCE.getPreferences().edit().clear().commit();
        // the booleans read before the clear stay in AppPreferences' memory (the help flags, store mode)
        for (String key : AppParameters.INSTANCE.getScreenIds()) AppPreferences.INSTANCE.remove(app, key);
        AppPreferences.INSTANCE.remove(app, "STORE_MODE");
        AppPreferences.INSTANCE.remove(app, "FULL_DOWNLOAD"); // set by the sign-in
        // Drops the cache_state row held in memory.
        CacheStateStore.INSTANCE.setCacheStateValues(null);
        app.deleteDatabase("catalog_cache.db");
        app.deleteDatabase("local_database.db");
        // New database instances are opened on the current test's application, replacing the ones
        // of earlier tests.
        CatalogDatabase.Companion.setInstance(new CatalogDatabase(app));
        LocalDatabase.Companion.setInstance(new LocalDatabase(app));
        // the catalogue that Home or the drawer looked up is kept in memory as well
        DataLayerManager.Companion.getInstance().getCatalogs().clearCache();
        // the 3D screen of a previous test is gone with it: its presenter would stop the app's state store (ProjectRecapPresenter.onPause)
        AppController.Companion.getEmailGenerator().onStop();
    }

    /**
     * Starts the server, unless this test JVM already runs one (each Robolectric sandbox has its own copy of
     * this class). A server of another process (another test run, one started by hand) may stop at any time:
     * the port is awaited for a while, then that server is used.
     */
    public static synchronized void start() throws Exception {
        // Returns if this sandbox already holds the server or any sandbox of the JVM has
        // registered one.
        if (server != null || System.getProperties().get(OWNED) != null) return;
        // Retries a busy port for up to 180 seconds.
        long end = System.currentTimeMillis() + 180_000;
        while (true) {
            try {
                // CatalogServer is in the unnamed package (run as a single-file program), so it is reached by name
                Class<?> cls = Class.forName("CatalogServer");
                Object s = cls.getConstructor(Path.class, int.class).newInstance(data, PORT);
                cls.getMethod("start").invoke(s);
                server = s;
                // Registered JVM-wide so that other sandboxes, which have their own static server
                // field, reuse it.
                System.getProperties().put(OWNED, s);
                return;
            } catch (java.lang.reflect.InvocationTargetException e) {
                // A BindException means the port is taken, and is retried; any other failure is
                // thrown.
                if (!(e.getCause() instanceof BindException)) throw e;
            }
            if (System.currentTimeMillis() > end) {
                // At the deadline, a server already on the port is used if it answers; otherwise
                // the test fails.
                if (answers()) return;
                throw new IllegalStateException("port " + PORT + " is busy and no catalogue server answers on it");
            }
            // Retries every 500 ms.
            Thread.sleep(500);
        }
    }

    /** Stops the server that this test JVM runs (the app's calls then fail to connect); {@link #start} brings it back. */
    public static synchronized void stop() throws Exception {
        // Removing the property first means only a server this JVM started is stopped; a server of
        // another process is left running.
        Object s = System.getProperties().remove(OWNED);
        if (s != null) s.getClass().getMethod("stop").invoke(s);
        server = null;
    }

    /** The applications that reported a complete download to the server this test JVM runs (its security event). */
    @SuppressWarnings("unchecked")
    public static List<String> completeDownloads() throws Exception {
        // Reads the server this JVM registered, so start must have created it here.
        Object s = System.getProperties().get(OWNED);
        return (List<String>) s.getClass().getMethod("completeDownloads").invoke(s);
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE_URL + "api/time").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(1000);
            // One second each to connect and read; any I/O failure counts as no answer.
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** A login the server stand-in lets through (it checks no credentials). */
    public static final String LOGIN = "demo@example.com", PASSWORD = "demo";

    /**
     * Fills the app's databases as the splash screen's sign-in does: stores the credentials, binds the
     * app's CacheService through CacheServiceManager and starts its download in the given mode, then runs
     * the main looper until the service reports the end (or a fatal error, which is thrown).
     */
    public static void download(Context app, SplashscreenDownloadMode mode) throws Exception {
        // Stores the credentials the sign-in would store, before the service starts its download.
        AppPreferences.INSTANCE.getPreferences().edit().putString("LOGIN", LOGIN).putString("PASSWORD", PASSWORD).commit();
        // Slot 0 holds a fatal error, slot 1 the latest error of any kind, which explains a
        // timeout.
        Throwable[] error = new Throwable[2]; // the fatal error, the last error
        boolean[] done = new boolean[1];
        CacheServiceManager manager = bind(app, new CacheServiceManager.CacheListener() {
            public void onConnected() { }
            public void onPageLoaded(String guid, String json, int progress) { }
            public void onPageUpdated(String guid, String json, int progress) { }
            public void onError(Throwable e, boolean isFatal) { error[isFatal ? 0 : 1] = e; }
            public void onInit() { }
            // A pause ends the wait as well as a finish.
            public void onPause() { done[0] = true; }
            public void onFinished() { done[0] = true; }
        });
        manager.service.startDownload(mode.name());
        try {
            // The wait also stops at once on a fatal error, which is thrown below.
            runUntil(() -> done[0] || error[0] != null, 120_000);
        } catch (AssertionError e) {
            // A timeout is rethrown with the last error as its cause.
            throw new AssertionError("the download did not end; last error: " + error[1], error[1]);
        } finally {
            // Unbinds on every path, including timeouts and failures.
            manager.unbind(app);
        }
        if (error[0] != null) throw new AssertionError("the download failed", error[0]);
    }

    /**
     * Binds the app's CacheService as the splash screen does (the server started, the app's services bound
     * as Android would, free space on the device) and waits for the connection.
     */
    public static CacheServiceManager bind(Context app, CacheServiceManager.CacheListener listener) throws Exception {
        prepare(app);
        CacheServiceManager manager = new CacheServiceManager();
        manager.listener = listener;
        // isBound records whether bindService accepted the request; the service itself arrives
        // through the connection callback.
        manager.isBound = app.bindService(new Intent(app, CacheService.class), manager.connection, Context.BIND_AUTO_CREATE);
        // The connection arrives on the main looper, so runUntil drives it until the service is
        // set.
        runUntil(() -> manager.service != null, 60_000);
        return manager;
    }

    /** The server started, the app's services bound as Android would, a device with free space and Wi-Fi. */
    public static void prepare(Context app) throws Exception {
        start();
        StartApp.bindAppServices(app);
        // Registers free space at the root, since without it the device reports none.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000); // Robolectric reports none
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network with the internet and not-metered capabilities counts as Wi-Fi for the app's
        // download.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance(); // Robolectric's network has no capability
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
    }

    /** Runs the main looper (and its clock) until the condition holds, while background threads work. */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The condition is read before anything runs, so one that already holds returns without
        // moving the looper.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMillis + " ms");
            // Each round advances the main looper's clock by 100 ms and sleeps 10 ms of real time
            // for background threads. The timeout is counted in real time, not looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
