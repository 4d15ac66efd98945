package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import app.command.CommandFactory;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.controller2.AppController;
import app.cupboard.CupboardPanels;
import app.cupboard.CupboardWalls;
import app.cupboard.PoiConfig;
import app.cupboard.door.structure.CupboardDoor;
import app.cupboard.door.structure.DoorStructure;
import app.dorraren.ConfiguratorController;
import app.furniture.FurnitureObj;
import app.furniture.PanelObj;
import app.graphics.math.Quaternion2;
import com.google.android.material.textfield.TextInputLayout;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import gfx.math.vector3.Vector32;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J5, the parametric cupboard: the made-up cupboard's structure has a 'param' model (its profiles and anchors), so its
 * datasheet's 3D button asks for its dimensions first (on the catalogue's own stack); the 3D screen builds the cupboard from them (LoadParamCommand,
 * CupboardBuilder, PoiConfig), with a door on each door slot: the default door of its assembly theme, one per door picked
 * (CupboardDoor on its structure's builder).
 */
@RunWith(RobolectricTestRunner.class)
public class ParametricCupboardTest {
    @Rule public final Screen3d.Shown shown = new Screen3d.Shown();
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    private static final long CUPBOARD = 5;

    /** The datasheet of the cupboard, once its 3D button has shown the dimension screen on the catalogue's stack. */
    private CatalogActivity dimensionsFromTheDatasheet() throws Exception {
        Application app = shown.app;
        CatalogActivity datasheet = StartApp.openDatasheet(app, CUPBOARD);
        StartApp.waitAndClick(datasheet.getWindow().getDecorView(), app.getString(R.string.display_in_3d));
        CatalogServerRule.runUntil(() -> datasheet.findViewById(R.id.fragment_parametric_dimensions_grid) != null, 60_000);
        return datasheet;
    }

    /** Types the width into the shown dimension screen (the screens it led to stay behind it, hidden). */
    private static void setWidth(CatalogActivity activity, String width) {
        for (TextInputLayout v : StartApp.viewsOf(activity.getWindow().getDecorView(), TextInputLayout.class)) {
            if (visible(v) && String.valueOf(v.getHint()).startsWith(activity.getString(R.string.width))) v.getEditText().setText(width);
        }
    }

    private static boolean visible(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /** Validates the dimensions, picks the door count, validates it and opens the 3D screen that the app starts. */
    private ActivityController<VisualizationActivityPortrait> validate(CatalogActivity catalog, String doors) throws Exception {
        View root = catalog.getWindow().getDecorView();
        StartApp.clickText(root, catalog.getString(R.string.next));
        StartApp.idle();
        StartApp.clickText(root, doors);
        StartApp.clickText(root, catalog.getString(R.string.display_in_3d));
        CatalogServerRule.runUntil(() -> shadowOf(catalog).peekNextStartedActivity() != null, 60_000);
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertEquals(VisualizationActivityPortrait.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VisualizationActivityPortrait.class, next).setup();
    }

    /** The cupboard that the scene has built at the given width, once the configurator shows it. */
    private static PoiConfig cupboardShown(float width) throws Exception {
        ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
        PoiConfig[] found = new PoiConfig[1];
        CatalogServerRule.runUntil(() -> {
            if (configurator.getModel().state != ConfiguratorModel.LoadingState.DISPLAYED || CommandFactory.instance == null) return false;
            found[0] = null;
            for (FurnitureObj o : CommandFactory.instance.project.scene.placedObjects) {
                if (o instanceof PoiConfig && ((PoiConfig) o).cupboardBuilder.width == width) found[0] = (PoiConfig) o;
            }
            return found[0] != null;
        }, 60_000);
        return found[0];
    }

    /** The cupboard's parts of the given type. */
    private static int parts(PoiConfig cupboard, Class<?> type) {
        int n = 0;
        for (BasicObj child : cupboard.getComposedChildren()) if (type.isInstance(child)) n++;
        return n;
    }

    @Test
    public void theDatasheetOpensTheCupboardAtTheGivenDimensions() throws Exception {
        CatalogActivity catalog = dimensionsFromTheDatasheet();
        setWidth(catalog, "2400");
        shown.screen = validate(catalog, "4");
        PoiConfig cupboard = cupboardShown(2400f);
        // the catalogue's default height and depth, the doors picked, its profiles, alcove and the niche around it
        assertEquals(2500f, cupboard.cupboardBuilder.height, 0f);
        assertEquals(600f, cupboard.cupboardBuilder.depth, 0f);
        assertEquals(4, cupboard.slotSet.female.size);
        assertEquals(1, parts(cupboard, CupboardPanels.class));
        assertEquals(1, parts(cupboard, CupboardWalls.class));
        assertEquals(4, parts(cupboard, PanelObj.class));
        assertEquals(4, parts(cupboard, CupboardDoor.class));
    }

    /** A bottom profile drawn with horizontal and vertical lines (h, V, H) keeps its height of 40 under the doors. */
    @Test
    public void aProfileOfHorizontalAndVerticalLinesKeepsItsHeight() throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Path profile = data.resolve("files/param/cupboard_avbas.param");
        Files.writeString(profile, Files.readString(profile).replace("L 80 0 L 80 40 L 0 40", "h 80 V 40 H 0        "));
        CatalogServerRule.serve(data);
        CatalogActivity catalog = dimensionsFromTheDatasheet();
        setWidth(catalog, "2400");
        shown.screen = validate(catalog, "4");
        assertEquals(2500f - 40f - 10f, cupboardShown(2400f).cupboardBuilder.walls.size.y, 0f);
    }

    /**
     * A door of the tall three-panel structure (STRUCT_PIANO, two panel materials, rails on the cupboard's female
     * anchors) turns its three panels as the plain door turns its panel, a quarter turn about X, so they face outward.
     */
    @Test
    public void aTallThreePanelDoorTurnsItsPanelsToFaceOutward() throws Exception {
        Path data = folder.getRoot().toPath();
        FileUtils.copyDirectory(CatalogServerRule.DATA.toFile(), data.toFile());
        Files.writeString(data.resolve("files/param/door_plein.g3dj"),
                "{\"id\":\"STRUCT_PIANO\",\"materials\":[{\"id\":\"Material__door\"},{\"id\":\"Material__glass\"}]}");
        Path rail = data.resolve("files/param/cupboard_femelle.param");
        Files.writeString(rail, "{\"materials\":[{\"id\":\"Material__rail\"}],\"path\":\"M 0 0 L 20 0 L 20 10 L 0 10 Z\"}");
        Path documents = data.resolve("documents.json");
        String rows = Files.readString(documents).trim();
        Files.writeString(documents, rows.substring(0, rows.length() - 1) + ",{\"id\":83,\"type\":\"param\",\"fileable_type\":\"structure\","
                + "\"fileable_id\":4,\"file_url\":\"{base}files/param/cupboard_femelle.param\",\"file_size\":" + Files.size(rail)
                + ",\"position\":1,\"updated_at\":1765000000}]");
        CatalogServerRule.serve(data);
        CatalogServerRule.download(shown.app, SplashscreenDownloadMode.FORCE_UPDATE);
        CatalogActivity catalog = dimensionsFromTheDatasheet();
        setWidth(catalog, "2400");
        shown.screen = validate(catalog, "4");
        PoiConfig cupboard = cupboardShown(2400f);
        Quaternion2 outward = new Quaternion2(Vector32.X, -90f);
        int panels = 0;
        for (BasicObj door : cupboard.getComposedChildren()) {
            if (!(door instanceof CupboardDoor)) continue;
            assertEquals(DoorStructure.STRUCT_PIANO, ((CupboardDoor) door).structure);
            for (BasicObj child : ((CupboardDoor) door).getComposedChildren()) {
                if (!(child instanceof PanelObj)) continue;
                // the same turn: q and -q turn alike
                Quaternion2 turn = ((PanelObj) child).getRotation();
                assertEquals(1f, Math.abs(outward.x * turn.x + outward.y * turn.y + outward.z * turn.z + outward.w * turn.w), 1e-4f);
                panels++;
            }
        }
        assertEquals(4 * 3, panels);
    }
}
