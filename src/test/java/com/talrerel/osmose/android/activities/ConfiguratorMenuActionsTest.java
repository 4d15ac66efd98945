/*
 * Robolectric tests of the 3D screen's menu buttons. open() downloads the catalogue, opens the
 * sofa in 3D through VisualizationJobTest, waits for the load and returns the menus held by the
 * main visualization fragment. The screen stays in a field so that @After can close it even when a
 * test fails. The bookmark tests poll BookmarksHelper together with the button's activated state,
 * the panel tests re-lay out the window while they poll, and the recenter tests move the sofa or a
 * photo's camera and expect it back at the origin.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.ar.visualization.VisualizationScreen;
import app.catalog.actions.BookmarksHelper;
import app.command.CommandFactory;
import app.configurator.buttons.ConfiguratorMenu.ButtonKey;
import app.controller2.AppController;
import app.data.cached.DataLayerManager;
import app.furniture.FurnitureObj;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import d.a.a.b.g.geometry.Vector32;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J6, J9, J10: the 3D screen's menu buttons that the app builds in this flavour, pressed on the sofa opened in 3D from
 * its datasheet: the bookmark button toggles the product's bookmark and shows it, recenter puts the moved product back
 * (and a room photo's moved camera).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorMenuActionsTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    /**
     * Set by open() or by Screen3d.open, stays null until then, and is closed after each test.
     */
    private ActivityController<VisualizationActivityPortrait> screen;

    /** The sofa's datasheet opens the 3D screen (its 3D button), which shows the sofa. */
    private VisualizationScreen open() throws Exception {
        StartApp.downloadCatalogue();
        screen = VisualizationJobTest.openIn3d();
        Screen3d.waitForLoad();
        return menus();
    }

    /** The menus of the shown 3D screen, once built. */
    private VisualizationScreen menus() throws Exception {
        // settle runs the queued work so that the fragment and its menus exist before they are
        // looked up.
        StartApp.settle();
        VisualizationMainFragment main = (VisualizationMainFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("MainVisualizationFragmentTag");
        return main.getViewHolder().getContent();
    }

    /** The button of the screen's menus, shown. */
    private static View button(VisualizationScreen menus, ButtonKey key) {
        // getButtonView gives null for a button the flavour does not build, and the assertion
        // turns that into a named failure.
        View button = menus.getButtonView(key);
        assertNotNull("no " + key + " button", button);
        assertEquals(View.VISIBLE, button.getVisibility());
        return button;
    }

    @After
    public void close() throws InterruptedException {
        // The null check covers a test that failed before any screen was opened.
        if (screen != null) Screen3d.close(screen);
    }

    @Test
    public void theBookmarkButtonTogglesTheShownProductsBookmark() throws Exception {
        VisualizationScreen menus = open();
        Furniture sofa = DataLayerManager.Companion.getInstance().getFurnitures().furnituresByIds(Collections.singletonList(1L)).blockingFirst();
        // The sofa starts unbookmarked, so the first click must turn the bookmark on.
        assertFalse(button(menus, ButtonKey.BOOKMARKS).isActivated());
        button(menus, ButtonKey.BOOKMARKS).performClick();
        // The bookmark is only counted as toggled when both the stored bookmark and the button's
        // activated state have changed.
        CatalogServerRule.runUntil(() -> BookmarksHelper.INSTANCE.isBookmarked(sofa) && menus.getButtonView(ButtonKey.BOOKMARKS).isActivated(), 60_000);
        button(menus, ButtonKey.BOOKMARKS).performClick();
        CatalogServerRule.runUntil(() -> !BookmarksHelper.INSTANCE.isBookmarked(sofa) && !menus.getButtonView(ButtonKey.BOOKMARKS).isActivated(), 60_000);
    }

    /** The catalogue panel (ADD_FURNITURE, handled as the button would send it) has a favourites tab listing the bookmarked sofa. */
    @Test
    public void theCataloguePanelsFavouritesListTheBookmarkedProduct() throws Exception {
        VisualizationScreen menus = open();
        Furniture sofa = DataLayerManager.Companion.getInstance().getFurnitures().furnituresByIds(Collections.singletonList(1L)).blockingFirst();
        button(menus, ButtonKey.BOOKMARKS).performClick();
        CatalogServerRule.runUntil(() -> BookmarksHelper.INSTANCE.isBookmarked(sofa), 60_000);
        // The ADD_FURNITURE action is sent straight to the API client, skipping the button.
        AppController.getApiClient().onAction(ActionListener.Action.ADD_FURNITURE);
        View decor = screen.get().getWindow().getDecorView();
        FragmentManager fragments = screen.get().getSupportFragmentManager()
                .findFragmentByTag("MainVisualizationFragmentTag").getChildFragmentManager();
        CatalogServerRule.runUntil(() -> {
            // The decor is laid out at 1080×1920 on every poll, so views the panel added since the
            // last poll are measured before they are inspected.
            StartApp.layOut(decor, 1080, 1920);
            Fragment panel = fragments.findFragmentByTag("MultiCatalogFragmentTag");
            return panel != null && panel.getView() != null
                    && panel.requireView().findViewById(R.id.multi_catalog_bookmarks_button).getVisibility() == View.VISIBLE;
        }, 60_000);
        View panel = fragments.findFragmentByTag("MultiCatalogFragmentTag").requireView();
        // Before the favourites tab is pressed the sofa is not listed, so finding it afterwards
        // shows that the tab is what lists it.
        assertNull(StartApp.findText(panel, "Lina sofa"));
        panel.findViewById(R.id.multi_catalog_bookmarks_button).performClick();
        CatalogServerRule.runUntil(() -> {
            StartApp.layOut(decor, 1080, 1920);
            return StartApp.findText(panel, "Lina sofa") != null;
        }, 60_000);
    }

    /** The product sheet button shows the sofa's datasheet in its panel, whose bookmark button bookmarks the sofa. */
    @Test
    public void theProductSheetsBookmarkButtonBookmarksTheShownProduct() throws Exception {
        VisualizationScreen menus = open();
        Furniture sofa = DataLayerManager.Companion.getInstance().getFurnitures().furnituresByIds(Collections.singletonList(1L)).blockingFirst();
        button(menus, ButtonKey.DATASHEET).performClick();
        View root = screen.get().getWindow().getDecorView();
        // A layout pass puts the datasheet panel's views in place before its favourite text is
        // searched for.
        StartApp.layOut(root, 1080, 1920);
        StartApp.waitAndClick(root, screen.get().getString(R.string.favorite));
        CatalogServerRule.runUntil(() -> BookmarksHelper.INSTANCE.isBookmarked(sofa), 60_000);
    }

    @Test
    public void recenterPutsTheMovedProductBackInTheCentre() throws Exception {
        VisualizationScreen menus = open();
        // The sofa is the first placed object in the scene.
        FurnitureObj sofa = CommandFactory.instance.project.scene.placedObjects.get(0);
        // Moving the sofa to (500, 0, 300) puts it about 583 from the origin, so a length of
        // exactly 0 afterwards shows the recenter worked.
        sofa.setPosition(500, 0, 300, false);
        button(menus, ButtonKey.RESET).performClick();
        CatalogServerRule.runUntil(() -> sofa.getPosition().len() == 0, 60_000);
    }

    /** A room photo opens frozen on its photo: recenter puts the photo's moved camera back to its first point of view. */
    @Test
    public void recenterPutsARoomPhotosCameraBack() throws Exception {
        Application app = StartApp.downloadCatalogue();
        // A 64×48 bitmap saved as a JPEG at quality 90 in the app's files directory serves as the
        // room photo.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        File photo = new File(app.getFilesDir(), "room.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A project whose environment is USER_CAPTURE with this one capture, so the 3D screen
        // opens on the photo.
        Project project = new Project();
        UserCapture capture = new UserCapture();
        capture.setOriginalPhoto(photo.getAbsolutePath());
        project.environment().userCaptures().add(capture);
        project.environment().setType(EnvironmentType.USER_CAPTURE);
        screen = Screen3d.open(project);
        assertEquals(Mode3d.FREEZE, AppController.getApiClient().getState().getMode3d());
        // The capture is read from the screen's current project, which is where the recenter acts.
        BaseCapture shown = AppController.getApiClient().currentState().getProject().environment().userCaptures().first();
        shown.setCameraPosition(new Vector32(100, 50, 20));
        // menus() is called here because this test opens the screen without open().
        button(menus(), ButtonKey.RESET).performClick();
        // Only x and z are checked, with a tolerance of 0, so both must be exactly 0 after the
        // move to (100, 50, 20).
        assertEquals(0, shown.getCameraPosition().x, 0);
        assertEquals(0, shown.getCameraPosition().z, 0);
    }
}
