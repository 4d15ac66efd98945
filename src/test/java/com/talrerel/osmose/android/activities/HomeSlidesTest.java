/*
 * Exercises Home on a catalogue downloaded from the test server. The setup downloads everything,
 * opens Home through StartApp and waits until "Your sofa" shows; the teardown clears the in-memory
 * catalogue cache. The tests read the slides pager and tap shortcuts, the primary button, drawer
 * entries and the trend photo's marker, then check which activity each one started. Every tap goes
 * through click(): it asserts the text is shown, clicks it, then polls the application's queue of
 * started activities, idling the main looper between polls. next() removes what it reads from that
 * queue, so each click sees only what it started itself.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import app.cart.adapter.HomeSlidesPagerAdapter;
import app.data.cached.DataLayerManager;
import app.drawer.HomeActivityBase;
import app.parameters.AppParameters;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.android.util.views.InteractiveImageView;
import com.talrerel.osmose.core.model.objects.server.HomeSlide;
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J3: Home on a downloaded catalogue, opened with the intent the splash screen sends (AppOpeningManager). */
@RunWith(RobolectricTestRunner.class)
public class HomeSlidesTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    private Application app;
    private HomeActivityBase home;
    private View root;

    @Before
    public void openHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The download runs before Home opens, so Home finds a catalogue on the device instead of
        // sending the user back to the splash screen as in HomeActivityTest.
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        home = StartApp.openHome(app);
        root = home.getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> shown("Your sofa"), 60_000);
    }

    /** The catalogue that Home looked up stays in the app's memory: the next tests start without it, as a new process. */
    @After
    public void forgetTheCatalogue() {
        DataLayerManager.Companion.getInstance().getCatalogs().clearCache();
    }

    /** The home pages and the trend are the pager's slides, in their order; each shortcut opens its target. */
    @Test
    public void slidesShowTheShortcutsAndEachOpensItsTarget() throws Exception {
        ViewPager pager = home.findViewById(R.id.fragment_home_photopager);
        List<HomeSlideType> types = new ArrayList<>();
        // The slide types are read straight from the adapter, so the order asserted is the
        // adapter's order, not what is drawn on screen.
        for (HomeSlide slide : ((HomeSlidesPagerAdapter) pager.getAdapter()).getSlides()) types.add(slide.getType());
        assertEquals(List.of(HomeSlideType.HOMEPAGE, HomeSlideType.TREND, HomeSlideType.HOMEPAGE), types);
        // With && the checks stop at the first missing text; each shown() lays the window out
        // again before it searches.
        assertTrue(shown("Sofas") && shown("Lina sofa") && shown("Scan a code"));
        // A positive height shows the label was actually laid out, not merely present in the view
        // tree.
        assertTrue(StartApp.findText(root, "Sofas").getHeight() > 0);
        // The camera is granted before the two shortcuts below, which open
        // VisualizationActivityPortrait, so their clicks are expected to start that activity
        // directly.
        shadowOf(app).grantPermissions("android.permission.CAMERA");

        Intent category = click("Sofas");
        assertEquals(CatalogActivity.class.getName(), category.getComponent().getClassName());
        // The shortcut carries its category in the "CatalogItem" extra, and that extra must name
        // category 3.
        assertEquals(3L, ((CatalogItem) category.getParcelableExtra("CatalogItem")).getCategory().id());
        assertEquals(VisualizationActivityPortrait.class.getName(), click("Lina sofa").getComponent().getClassName());
        assertEquals(VisualizationActivityPortrait.class.getName(), click("Your sofa").getComponent().getClassName());
    }

    /** On a tablet in landscape the splash screen opens the landscape Home, with the same slides. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletOpensTheLandscapeHome() throws Exception {
        // With the w1280dp-h800dp-land qualifiers, openHome returns the landscape class, so the
        // same setup covers both layouts.
        assertEquals(HomeActivityLandscape.class, home.getClass());
        assertTrue(shown("Sofas") && shown("Lina sofa") && shown("Living room"));
        assertEquals(CatalogActivity.class.getName(), click("Sofas").getComponent().getClassName());
    }

    /** The scan shortcut asks for the camera first; once it is granted the scanner opens. */
    @Test
    public void scanShortcutOpensTheScannerOnceTheCameraIsGranted() throws Exception {
        // The camera has not been granted yet, so the first intent the click produces is the
        // system permission request, not the scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click("Scan a code").getAction());
        assertEquals(1567, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // Robolectric delivers no result by itself. The test grants the permission on the shadow
        // app, then calls the callback with the same request code it asserted above.
        home.onRequestPermissionsResult(1567, new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_GRANTED});
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 60_000);
        assertEquals(BarcodeActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The primary button (the catalogue's bound category) opens its panel with the category's children, and closes it. */
    @Test
    public void primaryButtonOpensItsCategory() throws Exception {
        View panel = home.findViewById(R.id.fragment_home_primary_container);
        assertEquals(View.GONE, panel.getVisibility());
        // The panel opens without starting an activity, so click waits out its limit and returns
        // null; a 3-second limit keeps that expected wait short.
        assertNull(click(root, "Living room", 3000));
        CatalogServerRule.runUntil(() -> shown("Coffee tables"), 60_000);
        // A second click on the same label closes the panel. A second of looper time lets the hide
        // finish before the visibility check.
        assertNull(click(root, "Living room", 3000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Without an intro video, the first start shows the home help a second in, and marks the video step done. */
    @Test
    public void firstStartShowsTheHelpAfterTheVideoStep() {
        // Two seconds of looper time cover the delay before the help is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup help = home.findViewById(R.id.activity_base_help_container);
        assertEquals(1, help.getChildCount());
        assertTrue(shown(home.getString(R.string.sentence_help_home)));
        // The video flag is already false, while the catalogue flag stays true because the help is
        // showing but has not been closed yet.
        assertFalse(AppParameters.INSTANCE.isScreenDisplayed(home, "HOME_SCREEN_VIDEO_ID"));
        assertTrue(AppParameters.INSTANCE.isScreenDisplayed(home, "HOME_SCREEN_CATALOG_ID"));
        assertNull(next());
    }

    /** A page of a home page that the catalogue no longer holds (an update removed it) shows no shortcuts. */
    @Test
    public void aPageOfAHomePageNoLongerInTheCatalogueShowsNoShortcuts() {
        // 999 matches no home page in the served data, so the fragment has to build an empty
        // shortcuts container.
        SlideHomepageFragment page = SlideHomepageFragment.Companion.newInstance(999L);
        // commitNow runs the transaction synchronously, so requireView on the next line already
        // has a view.
        home.getSupportFragmentManager().beginTransaction().add(page, "removed page").commitNow();
        assertEquals(0, ((ViewGroup) page.requireView().findViewById(R.id.fragment_homepage_shortcuts)).getChildCount());
    }

    /** Each drawer entry opens its screen; the home entry on Home opens nothing. */
    @Test
    public void drawerOpensEachScreen() throws Exception {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false); // as a swipe does, without the animation (nothing draws here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View drawer = home.findViewById(R.id.activity_base_drawer_menu);
        // A LinkedHashMap keeps insertion order, so the entries are clicked in the order listed.
        // After the loop, opened holds the search entry's intent.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.string.catalog, CatalogActivity.class);
        entries.put(R.string.favorite, BookmarksActivity.class);
        entries.put(R.string.cart, CartActivity.class);
        entries.put(R.string.projects, ProjectsActivity.class);
        entries.put(R.string.parameters, SettingsActivity.class);
        entries.put(R.string.search, CatalogActivity.class);
        Intent opened = null;
        for (Map.Entry<Integer, Class<?>> e : entries.entrySet()) {
            // Each click takes its intent out of the queue through next(), so one entry's check
            // cannot be satisfied by the entry before it.
            opened = click(drawer, home.getString(e.getKey()));
            assertNotNull(home.getString(e.getKey()) + " opens nothing", opened);
            assertEquals(e.getValue().getName(), opened.getComponent().getClassName());
        }
        // The search and catalogue entries both open CatalogActivity; only the display mode in the
        // last intent tells the search one apart.
        assertEquals(CatalogItem.DisplayMode.SEARCH_RESULTS, ((CatalogItem) opened.getParcelableExtra("CatalogItem")).getDisplayMode());
        assertEquals("market://details?id=" + home.getPackageName(), click(drawer, home.getString(R.string.share_rate)).getDataString());
        // Home is already showing, so its entry starts nothing, and 3 seconds bounds the wait for
        // that expected null.
        assertNull(click(drawer, home.getString(R.string.home), 3000));
    }

    /** A tap on the trend's point shows its furniture; its buttons open the datasheet and the 3D view. */
    @Test
    public void trendPointShowsItsFurniture() throws Exception {
        InteractiveImageView photo = StartApp.viewsOf(root, InteractiveImageView.class).get(0);
        // markers is private, so reflection reads it. The map object is kept, so the poll below
        // sees markers that are added once the photo loads.
        Field markersField = InteractiveImageView.class.getDeclaredField("markers");
        markersField.setAccessible(true);
        Map<?, ?> markers = (Map<?, ?>) markersField.get(photo); // placed once the photo is loaded
        CatalogServerRule.runUntil(() -> { StartApp.layOut(root, 1080, 1920); return !markers.isEmpty(); }, 60_000);
        Rect point = ((InteractiveImageView.PointMarker) markers.values().iterator().next()).getTouchBounds();
        // A marker outside the laid-out photo would make the dispatched touch miss, so its centre
        // is first checked against the photo's width and height.
        assertTrue(point + " is off the photo", point.centerX() < photo.getWidth() && point.centerY() < photo.getHeight());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing one down time, make a tap
        // for the view's touch handling.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point.centerX(), point.centerY(), 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point.centerX(), point.centerY(), 0));
        View popup = home.findViewById(R.id.fragment_home_details_container);
        CatalogServerRule.runUntil(() -> StartApp.findText(popup, "Lina sofa") != null, 60_000);

        home.findViewById(R.id.item_popup_infos).performClick();
        CatalogServerRule.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 60_000);
        Intent datasheet = next();
        assertEquals(CatalogActivity.class.getName(), datasheet.getComponent().getClassName());
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        home.findViewById(R.id.item_popup_visualize).performClick();
        // A one-element array lets the lambda keep the intent it took, since next() removes the
        // intent and a second call would not return it again.
        Intent[] opened = new Intent[1];
        CatalogServerRule.runUntil(() -> (opened[0] = next()) != null, 60_000);
        assertEquals(VisualizationActivityPortrait.class.getName(), opened[0].getComponent().getClassName());
    }

    private boolean shown(String text) {
        StartApp.layOut(root, 1080, 1920);
        return StartApp.findText(root, text) != null;
    }

    private Intent click(String text) throws InterruptedException {
        return click(root, text);
    }

    private Intent click(View in, String text) throws InterruptedException {
        return click(in, text, 60_000);
    }

    /** Clicks the text and returns the activity it opened, waiting up to [ms] for it; null when none opened. */
    private Intent click(View in, String text, long ms) throws InterruptedException {
        // Asserting first gives a clear failure message naming the missing label, instead of a
        // failure inside clickText.
        assertTrue("no view shows " + text, shown(text));
        StartApp.clickText(in, text);
        // The first check comes before any idling, so a start made directly by the click returns
        // at once. Otherwise the looper is idled about every 20 ms until ms has passed; 3000 ms
        // gives roughly 150 polls before null is returned.
        long end = System.currentTimeMillis() + ms;
        Intent opened = next();
        while (opened == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            opened = next();
        }
        return opened;
    }

    private Intent next() {
        // Reads from the application's shadow and removes the intent, so each call returns a start
        // that has not been seen before.
        return shadowOf(app).getNextStartedActivity();
    }
}
