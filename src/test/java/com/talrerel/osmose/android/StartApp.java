package com.talrerel.osmose.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.cache.capture.CartMigration;
import app.cache.capture.StorageDatabase;
import app.configurator2.ProjectLoader;
import app.configurator2.SubscriptionBag;
import app.controller2.AppController;
import app.core.common.data.database.AppDatabaseHolder;
import app.core.common.data.database.DatabaseModule;
import app.data.cached.DataLayerManager;
import app.database.tables.TypedCursor;
import app.drawer.HomeActivityBase;
import app.parameters.AppParameters;
import catalog.storage.DatabaseHelper;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.Company;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: the manifest's Application, then its launcher activity; lets the main
 * looper run, writes target/screens/start.png and prints the texts on the screen. The README's start command (run by name: its name keeps it out of the test run until the start builds).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launcherOpensThroughTheApplication() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("com.talrerel.osmose.android.TalrerelApplication", app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertFalse("no launcher activity in the manifest", launchers.isEmpty());
        String name = launchers.get(0).activityInfo.name;
        bindAppServices(app);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(app, name)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        layOut(root, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("screen " + name + " -> " + out);
        for (String t : texts) System.out.println("  text: " + t);
        assertFalse("the launcher shows no text", texts.isEmpty());
        assertTrue(texts.toString(), texts.contains("Mot de passe oublié ?"));
    }

    /**
     * Android creates a bound service on bindService; Robolectric hands back the binder that it is given. This
     * device has no Play Store: binding its install service fails, as Android's bindService does for a missing app.
     */
    public static void bindAppServices(Context app) throws Exception {
        shadowOf((Application) app).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (!info.name.startsWith("com.talrerel.")) continue;
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
            ComponentName component = new ComponentName(app, cls);
            IBinder binder = Robolectric.buildService(cls).create().get().onBind(new Intent().setComponent(component));
            shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
        }
    }

    /**
     * Downloads the whole catalogue from the server stand-in, then opens the catalogue at its top level, with
     * the intent of the drawer's catalogue entry.
     */
    public static CatalogActivity openCatalogue(Context app) throws Exception {
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        return Robolectric.buildActivity(CatalogActivity.class,
                CatalogActivity.createCatalogIntent(app, CatalogItem.Companion.createTopLevel(app))).setup().get();
    }

    /**
     * Downloads the whole catalogue, opens it at its top level and opens the furniture's datasheet from it, as
     * its products do (CatalogActivity.startDatasheet).
     */
    public static CatalogActivity openDatasheet(Context app, long furnitureId) throws Exception {
        CatalogActivity top = openCatalogue(app);
        Furniture furniture = DataLayerManager.Companion.getInstance().getFurnitures()
                .furnituresByIds(Collections.singletonList(furnitureId)).blockingFirst();
        CatalogActivity.startDatasheet(top, furniture, null);
        return Robolectric.buildActivity(CatalogActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
    }

    /** Downloads the catalogue from the server stand-in and allows the camera, which the 3D screen asks for. */
    public static Application downloadCatalogue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return app;
    }

    /**
     * Opens the catalogue activity on the dimension screen of the given configuration (its furniture's id), in a
     * catalogue whose parametric ranges the screen offers (widths 600-3000 mm, doors 500-1000 mm).
     */
    public static CatalogActivity openDimensions(Application app, CatalogItem.DisplayMode mode, CatalogItem.CatalogItemAction action,
            Category category, Configuration configuration) {
        Catalog.CatalogTempData data = new Catalog.CatalogTempData();
        data.initAsEmpty();
        data.id = 1;
        data.parametricTempData.widthMin = new BigDecimal(600);
        data.parametricTempData.widthMax = new BigDecimal(3000);
        data.parametricTempData.widtDefault = new BigDecimal(1800);
        data.parametricTempData.heightMin = new BigDecimal(1000);
        data.parametricTempData.heightMax = new BigDecimal(2700);
        data.parametricTempData.heightDefault = new BigDecimal(2500);
        data.parametricTempData.depthMin = new BigDecimal(300);
        data.parametricTempData.depthMax = new BigDecimal(900);
        data.parametricTempData.depthDefault = new BigDecimal(600);
        data.parametricTempData.doorMinimumSize = new BigDecimal(500);
        data.parametricTempData.doorMaximumSize = new BigDecimal(1000);
        Catalog catalog = new Catalog(data);
        CatalogItem.ConfigurationPair pair = null;
        if (configuration != null) {
            pair = new CatalogItem.ConfigurationPair(configuration.furniture().id());
            pair.setConfiguration(configuration);
        }
        // No 3D screen is shown: one left started by a previous test went with it (its presenter would stop the
        // app's state store, as leaving the screen does), so the configurator opens its own.
        AppController.Companion.getEmailGenerator().onStop();
        CatalogItem item = new CatalogItem(mode, catalog, new Company(1, "viewer", false),
                category, null, pair, null, catalog.parametricConfiguration(), action);
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, CatalogActivity.createCatalogIntent(app, item)).setup().get();
        idle();
        return activity;
    }

    /** The cart's products and projects, as the cart screen lists them. */
    public static List<ProjectRecapView> cart() {
        return ((CartMigration) AppDatabaseHolder.Companion.instance().getCaptureStore()
                .get(StorageDatabase.StorageType.CART)).items().toList().blockingGet();
    }

    /**
     * Opens Home with the intent that the splash screen sends (AppOpeningManager), as on a first start: no help
     * seen yet (the app's preference cache outlives the preferences of earlier tests).
     */
    public static HomeActivityBase openHome(Context app) throws Exception {
        AppParameters.INSTANCE.setAllScreensDisplayed(app, true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).get();
        Intent intent = HomeActivityBase.homeIntent(splash).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        @SuppressWarnings("unchecked")
        Class<? extends HomeActivityBase> screen = (Class<? extends HomeActivityBase>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Reads the furniture's configuration as the app's product loader does. */
    public static Configuration readConfiguration(long furnitureId) throws Exception {
        Configuration[] read = new Configuration[1];
        Throwable[] error = new Throwable[1];
        ProjectLoader.INSTANCE.readConfiguration(furnitureId, null, new SubscriptionBag(), c -> read[0] = c, e -> error[0] = e);
        CatalogServerRule.runUntil(() -> read[0] != null || error[0] != null, 60_000);
        if (error[0] != null) throw new AssertionError("configuration " + furnitureId + " not read", error[0]);
        return read[0];
    }

    /** The catalogue's downloaded file of that name. */
    public static File cached(String name) {
        return new File(Model.files().directoryFor(DirectoryType.CACHE), name);
    }

    /** A local database of the given version, made by the given SQL, upgraded by the app's StorageDatabase to the next version. */
    public static SQLiteDatabase upgraded(int version, String... sql) {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase("upgraded.db", Context.MODE_PRIVATE, null);
        for (String statement : sql) old.execSQL(statement);
        old.setVersion(version);
        old.close();
        return new DatabaseHelper(app, new StorageDatabase(), "upgraded.db", version + 1, true).getWritableDb();
    }

    /** The number of rows of the downloaded catalogue's table (0 once the table is gone). */
    public static int count(String table) {
        try (TypedCursor c = DatabaseModule.Companion.getInstance().getConfigurationStore().getImplementation()
                .query("SELECT COUNT(*) FROM " + table, TypedCursor.DataType.LONG)) {
            c.moveToNext();
            return (int) c.getLong(0);
        } catch (RuntimeException | java.io.IOException e) {
            return 0;
        }
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run about four seconds of its clock while background threads work. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** The views of the given type under root (root included), in the order of the tree. */
    public static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The texts shown under root (see {@link #collectTexts}). */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /** Waits for the text to show, then clicks the view that holds it. */
    public static void waitAndClick(View root, String text) throws InterruptedException {
        CatalogServerRule.runUntil(() -> findText(root, text) != null, 60_000);
        clickText(root, text);
    }

    /** Measures and lays out the view tree at the given size, as a screen of that size would. */
    public static void layOut(View root, int w, int h) {
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** The first shown TextView under v whose text is the given text, or null. */
    public static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view of the activity's screen (laid out tall enough for all its rows) whose text is the given text. */
    public static View shown(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        layOut(root, 1080, 19200);
        idle();
        View found = findText(root, text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    /** Clicks the view that shows the text: the first one, from the text up, that takes clicks. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Adds the texts of the shown text views under v, in order (a field's hint while it is empty). */
    public static void collectTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) texts.add(s.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), texts);
        }
    }
}
