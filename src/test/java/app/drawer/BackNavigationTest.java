/*
 * Checks that a back press on each screen is taken first by whatever the screen shows over its
 * content, and that the activity finishes only once nothing takes it. The layers tested are the
 * drawer, Home's button panel and photo pager, the settings licence text, the datasheet album, the
 * 3D screen's chooser and cart recap, and the projects search. Each test builds its screen against
 * the catalogue server that the rule starts, waits for it with CatalogServerRule.runUntil, and
 * calls onBackPressed directly. It then reads visibility, pager position or isFinishing. The 3D
 * screen kept in the screen field and the catalogue cache are torn down after each test.
 */
package app.drawer;

import static com.talrerel.osmose.android.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.configuration.ConfigPointView;
import app.configuration.loading.ProjectData;
import app.controller2.AppController;
import app.data.cached.DataLayerManager;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.ProjectsActivity;
import com.talrerel.osmose.android.activities.SettingsActivity;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.activities.fragments.visualization.ToolRecap;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import java.time.Duration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J3, J6, J7, J9, J11: a back press goes first to what the screen shows over itself (BaseActivity asks its screens
 * allowBack, handleDrawerBack and handleBack), and leaves the screen only when nothing takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {
    /**
     * Before and after each test the rule starts the server and empties the app's databases and
     * preferences, so each test downloads what it needs itself.
     */
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by screen3d; it stays null in the tests that open other activities, and close()
     * then skips it.
     */
    private ActivityController<VisualizationActivityPortrait> screen;

    @After
    public void close() throws Exception {
        if (screen != null) Screen3d.close(screen);
        // the catalogue that Home looked up stays in the app's memory: the next tests start without it
        if (DataLayerManager.Companion.getInstance() != null) DataLayerManager.Companion.getInstance().getCatalogs().clearCache();
    }

    /**
     * Downloads the whole catalogue, opens Home and waits for the text "Your sofa" as the sign
     * that the catalogue reached the screen. The layout at 1080 by 1920 is repeated on every turn
     * of runUntil, so views added while waiting are measured before findText looks for them.
     */
    private HomeActivityBase home() throws Exception {
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        HomeActivityBase home = StartApp.openHome(app);
        View root = home.getWindow().getDecorView();
        CatalogServerRule.runUntil(() -> { StartApp.layOut(root, 1080, 1920); return StartApp.findText(root, "Your sofa") != null; }, 60_000);
        return home;
    }

    /** Draws the screen for a second of its clock, so that a sliding drawer ends its slide. */
    private static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms make up the second. Laying out and drawing the whole window into
        // an off-screen bitmap on each step lets the drawer's slide advance frame by frame.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            StartApp.layOut(root, 1080, 1920);
            root.draw(canvas);
        }
    }

    @Test
    public void backWithTheDrawerOpenClosesTheDrawer() throws Exception {
        HomeActivityBase home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false); // as a swipe does
        // A second of looper time lets the opening settle before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.onBackPressed();
        // The back press starts the drawer's slide shut, so the window is drawn until the slide
        // ends before isDrawerOpen is read.
        draw(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The activity not finishing shows that the drawer, not the screen, took the back press.
        assertFalse(home.isFinishing());
    }

    /** Home's back closes its open button panel first, then shows the first slide again, and then leaves. */
    @Test
    public void homeClosesItsPanelThenGoesToTheFirstSlideThenLeaves() throws Exception {
        HomeActivityBase home = home();
        View root = home.getWindow().getDecorView();
        StartApp.clickText(root, "Living room"); // the primary button opens its category's panel
        View panel = home.findViewById(R.id.fragment_home_primary_container);
        // The panel is shown asynchronously after the click, so its visibility is awaited.
        CatalogServerRule.runUntil(() -> panel.getVisibility() == View.VISIBLE, 60_000);
        ViewPager pager = home.findViewById(R.id.fragment_home_photopager);
        // Moves off the first slide without animation, so the second back press has a slide to
        // return to.
        pager.setCurrentItem(2, false);

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first back press closes the panel only: the pager stays on slide 2.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(2, pager.getCurrentItem());
        home.onBackPressed();
        // With the panel closed, the second press returns the pager to slide 0 at once, with no
        // idling between.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // On slide 0 with no panel, nothing takes the third press and the activity finishes.
        assertTrue(home.isFinishing());
    }

    @Test
    public void backClosesTheSettingsOpenLicenceText() throws Exception {
        // SettingsActivity needs the app's services bound before it is built.
        StartApp.bindAppServices(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        View root = settings.getWindow().getDecorView();
        // A 19200-pixel-tall layout gives every settings row room to be laid out, so the licence
        // row far down the list is found.
        StartApp.layOut(root, 1080, 19200);
        StartApp.idle();
        ((View) StartApp.findText(root, "Guava").getParent()).performClick(); // the licence's row
        StartApp.idle();
        View file = settings.findViewById(R.id.fragment_settings_file_container);
        assertEquals(View.VISIBLE, file.getVisibility());

        settings.onBackPressed();
        // Two seconds of looper time let the file container's closing finish before its visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, file.getVisibility());
        assertFalse(settings.isFinishing());
    }

    /** Whether the fragment or one of its children shows the datasheet's album. */
    private static boolean hasAlbum(Fragment f) {
        if (f.getChildFragmentManager().findFragmentByTag("FurnitureAlbumFragmentTag") != null) return true;
        for (Fragment c : f.getChildFragmentManager().getFragments()) if (hasAlbum(c)) return true;
        return false;
    }

    private static boolean showsAlbum(Activity activity) {
        // The cast assumes a FragmentActivity, since the album is searched among support
        // fragments.
        return ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().stream()
                .anyMatch(BackNavigationTest::hasAlbum);
    }

    @Test
    public void backOnTheDatasheetsOpenAlbumClosesTheAlbumNotTheScreen() throws Exception {
        // Opens the datasheet of furniture 1 and waits until its photo view exists, because the
        // content arrives from the download.
        Activity datasheet = StartApp.openDatasheet(app, 1L);
        CatalogServerRule.runUntil(() -> datasheet.findViewById(R.id.item_simple_photo_photo) != null, 60_000);
        View photo = datasheet.findViewById(R.id.item_simple_photo_photo);
        while (!photo.hasOnClickListeners()) photo = (View) photo.getParent();
        photo.performClick();
        CatalogServerRule.runUntil(() -> showsAlbum(datasheet), 60_000);

        datasheet.onBackPressed();
        // The album is only removed after the back press, so its absence is awaited rather than
        // read at once.
        CatalogServerRule.runUntil(() -> !showsAlbum(datasheet), 60_000);
        assertFalse(datasheet.isFinishing());
    }

    /**
     * Downloads the full catalogue, then opens the 3D screen on a project holding the given
     * furniture ids. The controller is kept in screen so that close() can shut it after the test.
     */
    private VisualizationActivityPortrait screen3d(long... furnitureIds) throws Exception {
        CatalogServerRule.download(app, SplashscreenDownloadMode.ALL);
        screen = Screen3d.open(Screen3d.projectOf(furnitureIds));
        return screen.get();
    }

    /**
     * Looks up a tool by tag among the children of the main visualization fragment, which must
     * already be attached.
     */
    private static Fragment tool(VisualizationActivityPortrait activity, String tag) {
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        return main.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The 3D screen's back closes its open chooser (its toolbox) before it leaves the screen. */
    @Test
    public void backOnThe3dScreenClosesItsOpenChooserFirst() throws Exception {
        VisualizationActivityPortrait activity = screen3d(1L);
        AppController.getApiClient().onAction(ActionListener.Action.CONFIGURE_SHADES);
        // The action opens the chooser asynchronously, so the test waits for its fragment to
        // appear.
        CatalogServerRule.runUntil(() -> tool(activity, "DorraRenFragmentTag") != null, 60_000);
        ConfigPointView toolbox = AppController.getApiClient().configPointController();
        assertEquals(ConfigPointView.ToolboxMode.CONFIGURATION, toolbox.getToolboxMode());
        assertNotNull(tool(activity, "DorraRenFragmentTag"));

        // The first press is taken by the chooser: the toolbox returns to NO_TOOLBOX and the
        // fragment goes away while the activity stays.
        activity.onBackPressed();
        CatalogServerRule.runUntil(() -> tool(activity, "DorraRenFragmentTag") == null, 60_000);
        assertEquals(ConfigPointView.ToolboxMode.NO_TOOLBOX, toolbox.getToolboxMode());
        assertNull("the chooser is still shown", tool(activity, "DorraRenFragmentTag"));
        assertFalse(activity.isFinishing());
        // With no chooser open, the second press leaves the 3D screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The 3D screen's cart recap, on a product's details, goes back to its list of products. */
    @Test
    public void backOnTheRecapsProductDetailsShowsItsListAgain() throws Exception {
        // Two products give the recap a list of two, so the second product's name shows whether
        // the list is on screen.
        VisualizationActivityPortrait activity = screen3d(1L, 2L);
        AppController.getApiClient().onAction(ActionListener.Action.CART);
        CatalogServerRule.runUntil(() -> tool(activity, "tooladdtocart_fragment_tag") != null, 60_000);
        settle();
        ToolRecap recap = (ToolRecap) tool(activity, "tooladdtocart_fragment_tag");
        ((View) StartApp.findText(recap.requireView(), "Lina sofa").getParent()).performClick();
        CatalogServerRule.runUntil(() -> StartApp.findText(recap.requireView(), "Oka coffee table") == null, 60_000);
        assertNull(StartApp.findText(recap.requireView(), "Oka coffee table"));

        activity.onBackPressed();
        CatalogServerRule.runUntil(() -> {
            // Laid out on every turn so that the list's rows, rebuilt after back, are measured
            // before findText reads them.
            StartApp.layOut(activity.getWindow().getDecorView(), 1080, 1920);
            return StartApp.findText(recap.requireView(), "Oka coffee table") != null;
        }, 60_000);
        assertNotNull(StartApp.findText(recap.requireView(), "Oka coffee table"));
        // The toolbox mode is still not NO_TOOLBOX, so the back press went to the list and did not
        // close the recap.
        assertNotEquals("the recap is closed", ConfigPointView.ToolboxMode.NO_TOOLBOX, AppController.getApiClient().configPointController().getToolboxMode());
    }

    /**
     * Counts the rows attached to the RecyclerView that carry a project name view. These are
     * laid-out rows only, not the adapter's size.
     */
    private static int listed(Activity projects) {
        RecyclerView list = projects.findViewById(R.id.fragment_project_recycler);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.item_project_name) != null) n++;
        return n;
    }

    /** The projects' back leaves the search's results for the whole list. */
    @Test
    public void backOnTheProjectsSearchResultsShowsTheWholeListAgain() throws Exception {
        // Projects need only the required download. The two projects saved here are what the list
        // shows, so the whole list is 2 rows and the search for one name is 1.
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        ProjectData projects = (ProjectData) DataLayerManager.Companion.getInstance().getDataLayer(DataLayerManager.DataLayerType.PROJECTS);
        for (String name : new String[] {"Kitchen", "Bathroom"}) {
            Project project = new Project();
            project.setName(name);
            projects.saveProject(project, true, false);
        }
        Activity list = Robolectric.buildActivity(ProjectsActivity.class, new Intent(app, ProjectsActivity.class)).setup().get();
        CatalogServerRule.runUntil(() -> listed(list) == 2, 60_000);
        ((ViewGroup) list.findViewById(R.id.fragment_project_bottom_buttons)).getChildAt(4).performClick(); // search
        settle();
        // Types the name into the first text field of the search grid; only "Kitchen" matches,
        // leaving one row.
        StartApp.viewsOf(list.findViewById(R.id.string_search_grid), EditText.class).get(0).setText("Kitchen");
        list.findViewById(R.id.string_search_apply).performClick();
        CatalogServerRule.runUntil(() -> listed(list) == 1, 60_000);
        assertEquals(1, listed(list));

        list.onBackPressed();
        CatalogServerRule.runUntil(() -> listed(list) == 2, 60_000);
        assertEquals(2, listed(list));
        // Back restored the two rows and the activity stays, so the search took the press.
        assertFalse(list.isFinishing());
    }
}
