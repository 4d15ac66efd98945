package com.talrerel.osmose.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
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

    /** Waits for the text to show, then clicks the view that holds it. */
    public static void waitAndClick(View root, String text) throws InterruptedException {
        CatalogServerRule.runUntil(() -> findText(root, text) != null, 10_000);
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

    /** Clicks the view that shows the text: the first one, from the text up, that takes clicks. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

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
