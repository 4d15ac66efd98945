/*
 * Checks Home's secondary button against a catalogue server whose data each test edits first.
 * openHome copies the shared data set into a temporary folder and turns display_secondary_button
 * on in version.json. It also swaps the secondary_category_id in catalogs.json, serves the copy,
 * downloads everything and opens Home, then waits for its text to show. The two tests follow the
 * two outcomes: id 2 opens that category's panel, and 0 makes the button open the grid of slides.
 * After each test the cached catalogues are cleared, so the next test reads the data it served
 * itself.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.data.cached.DataLayerManager;
import app.drawer.HomeActivityBase;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.jcbordelet.R;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J3: Home's secondary button, shown where the server's version asks for it (display_secondary_button): the
 * catalogue's secondary category, or the trends where the catalogue names none.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSecondaryButtonTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private HomeActivityBase home;
    private View root;

    @After
    public void forgetTheCatalogue() {
        // Without this, catalogues cached in memory would carry one test's edited data into the
        // next.
        DataLayerManager.Companion.getInstance().getCatalogs().clearCache();
    }

    /** The catalogue's secondary category (Bedroom, whose id is no catalogue's) opens its panel with its children. */
    @Test
    public void secondaryCategoryOpensItsPanel() throws Exception {
        // The data already holds "secondary_category_id":2, so this replacement leaves
        // catalogs.json unchanged and only the version edit takes effect.
        openHome("\"secondary_category_id\":2");
        StartApp.clickText(root, "Bedroom");
        CatalogServerRule.runUntil(() -> shown("Beds"), 60_000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_home_secondary_container).getVisibility());
    }

    /** Without a secondary category, the button opens the grid of Home's slides; a picked slide is shown in the pager. */
    @Test
    public void trendsListTheSlidesAndAPickedOneIsShown() throws Exception {
        // Replacing 2 with 0 leaves the catalogue with no secondary category, so the button opens
        // the trends instead.
        openHome("\"secondary_category_id\":0");
        View button = home.findViewById(R.id.fragment_home_secondary_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        RecyclerView grid = home.findViewById(R.id.fragment_home_slides_recycler);
        CatalogServerRule.runUntil(() -> {
            // The recycler only creates child views during a layout pass, so each poll lays out
            // the window at 1080 by 1920 before counting. At least three children are needed for
            // the click on index 2 below.
            StartApp.layOut(root, 1080, 1920);
            return grid.getChildCount() >= 3;
        }, 60_000);
        ViewPager pager = home.findViewById(R.id.fragment_home_photopager);
        assertEquals(0, pager.getCurrentItem());
        // Clicking the cell at index 2 moves the pager from item 0 to item 2, so a grid position
        // maps straight onto the same pager position.
        grid.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    /** Serves the data with the secondary button shown and the catalogue's secondary category given, and opens Home. */
    private void openHome(String secondaryCategory) throws Exception {
        Path data = folder.getRoot().toPath();
        // Editing a copy keeps the shared DATA directory as it is for the other tests.
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        edit(data.resolve("version.json"), "\"display_secondary_button\":false", "\"display_secondary_button\":true");
        edit(data.resolve("catalogs.json"), "\"secondary_category_id\":2", secondaryCategory);
        CatalogServerRule.serve(data);
        Application app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashScreenActivity.SplashscreenDownloadMode.ALL);
        home = StartApp.openHome(app);
        root = home.getWindow().getDecorView();
        // Home is only used once "Your sofa" shows, which means it has loaded the served data.
        CatalogServerRule.runUntil(() -> shown("Your sofa"), 60_000);
    }

    private static void edit(Path file, String from, String to) throws Exception {
        // A plain string replace: if from is not found, the file is written back unchanged and no
        // error is raised, so a key that does not match leaves the data as it was served.
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    private boolean shown(String text) {
        // Laying out first gives newly added views their sizes, so the text search can find them.
        StartApp.layOut(root, 1080, 1920);
        return StartApp.findText(root, text) != null;
    }
}
