package app.capture.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import app.command.CommandFactory;
import app.configuration.loading.ProjectData;
import app.controller2.AppController;
import app.data.cached.DataLayerManager;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.StartApp;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import org.robolectric.android.controller.ActivityController;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;
import app.dorraren.ConfiguratorController;
import app.editor.view.IntPoint;
import com.talrerel.osmose.core.model.objects.runtime.environments.drafts.WhitePageDraft;
import d.a.a.b.g.geometry.FloatPoint;
import geometry.math.Point3D;
import image.buffer.ImageBuffer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J15: a tap on the white page's photo finds the sheet's four corners (BoofCV on a made-up photo); validating
 * saves a project whose room is that photo, seen from the camera pose that the corners give, and the 3D screen shows
 * it frozen; a page seen head-on
 * gives no pose (the perspective is ambiguous) and nothing is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class WhitePageCaptureTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    static final int W = 320, H = 240;
    ConfiguratorController controller;
    WhitePageController whitePage;

    @Before
    public void photoOfASheet() throws Exception {
        controller = (ConfiguratorController) AppController.getApiClient();
        whitePage = controller.getWhitePageController();
        WhitePageDraft draft = new WhitePageDraft();
        draft.setPhoto(new File(RuntimeEnvironment.getApplication().getFilesDir(), "temporary_picture.jpg").getAbsolutePath());
        draft.setCameraInfo(new d.a.a.b.g.geometry.IntPoint(W, H), new FloatPoint(4f, 4f), new FloatPoint(6.4f, 4.8f));
        whitePage.setDraft(draft);
    }

    /** The app's white page controller outlives the test: its draft goes with it. */
    @After
    public void dropTheDraft() {
        whitePage.setDraft(null);
    }

    /**
     * A grey table photographed with a white sheet lying on it, from row y0 to y1 (or no sheet): its top edge
     * from x0 + slant to x1 - slant, its bottom edge from x0 to x1 (a sheet seen from above at an angle); the draft's
     * photo file is its JPEG.
     */
    void photo(int x0, int y0, int x1, int y1, int slant) throws Exception {
        ImageBuffer image = new ImageBuffer(W, H, 3);
        byte[] pixels = new byte[W * H];
        for (int y = 0; y < H; y++) {
            int inset = y1 > y0 ? slant * (y1 - y) / (y1 - y0) : 0;
            for (int x = 0; x < W; x++) {
                pixels[y * W + x] = (byte) (x >= x0 + inset && x < x1 - inset && y >= y0 && y < y1 ? 240 : 70);
            }
        }
        for (int band = 0; band < 3; band++) image.buffer.getBand(band).setData(pixels.clone());
        int[] colors = new int[W * H];
        for (int i = 0; i < colors.length; i++) colors[i] = 0xff000000 | (pixels[i] & 0xff) * 0x010101;
        try (FileOutputStream out = new FileOutputStream(whitePage.getDraft().mainPhoto())) {
            Bitmap.createBitmap(colors, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        whitePage.getArSession().sensorState.camera.imageSize.setXY(W, H);
        whitePage.getArSession().imageSource = image;
        whitePage.getArSession().segmenter.pendingImage = image.buffer;
    }

    @Test
    public void tapOnTheSheetFindsItsCorners() throws Exception {
        photo(135, 102, 185, 138, 0);
        new DetectCornersAction(whitePage, new IntPoint(160, 120)).invoke(controller);

        assertNotNull("no page detected", whitePage.getPendingDetection());
        Point3D[] corners = whitePage.getPendingDetection().first;
        assertEquals(4, corners.length);
        for (int[] expected : new int[][] {{135, 102}, {185, 102}, {185, 138}, {135, 138}}) {
            assertTrue("no corner near " + Arrays.toString(expected) + " in " + Arrays.toString(corners),
                    Arrays.stream(corners).anyMatch(c -> Math.abs(c.x - expected[0]) <= 5 && Math.abs(c.y - expected[1]) <= 5));
        }
    }

    /**
     * Validates, on the 3D screen's white page editor, with its second step's button, the page found by a tap on its
     * middle; returns the projects stored then, and the
     * screen's 3D mode (once the saved project is shown, when one is to be saved).
     */
    Mode3d validate(List<Project> stored, boolean saved) throws Exception {
        CatalogServerRule.download(RuntimeEnvironment.getApplication(), SplashscreenDownloadMode.REQUIRED_ONLY);
        ActivityController<VisualizationActivityPortrait> screen = Screen3d.open(new Project());
        try {
            // the photo taken, the white page's editor shows its first step
            controller.setMode3d(Mode3d.WHITEPAGE_EDITOR);
            CatalogServerRule.runUntil(() -> screen.get().findViewById(R.id.fragment_visualization_whitepage_take_photo) != null, 60_000);
            new DetectCornersAction(whitePage, new IntPoint(160, 120)).invoke(controller);
            assertNotNull("no page detected", whitePage.getPendingDetection());
            // the page found, the editor's second step shows its button that validates it
            CatalogServerRule.runUntil(() -> screen.get().findViewById(R.id.fragment_visualization_whitepage_finalize) != null, 60_000);
            screen.get().findViewById(R.id.fragment_visualization_whitepage_finalize).performClick();
            ProjectData projects = (ProjectData) DataLayerManager.Companion.getInstance().getDataLayer(DataLayerManager.DataLayerType.PROJECTS);
            // the saved project opens (the refusal of a page seen straight on is decided at once)
            CatalogServerRule.runUntil(() -> !saved || (!projects.searchProjects(true, null).toList().blockingGet().isEmpty()
                    && controller.getState().getMode3d() == Mode3d.FREEZE_WHITE_PAGE), 60_000);
            if (saved) {
                // its photo is read and becomes the scene's background (not refused as an invalid project)
                CatalogServerRule.runUntil(() -> CommandFactory.instance.project.backgroundRenderer.texture != null, 60_000);
                assertEquals(W, CommandFactory.instance.project.backgroundRenderer.texture.getWidth());
            }
            StartApp.settle();
            // the save's "please wait" dialog closes once the page is saved
            CatalogServerRule.runUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("WaitingDialogTagSAVING") == null, 60_000);
            assertNull("the saving dialog stays open", screen.get().getSupportFragmentManager().findFragmentByTag("WaitingDialogTagSAVING"));
            stored.addAll(projects.searchProjects(true, null).toList().blockingGet());
            return controller.getState().getMode3d();
        } finally {
            Screen3d.close(screen);
        }
    }

    @Test
    public void validatingAPageSeenAtAnAngleSavesAndShowsItsProject() throws Exception {
        photo(120, 100, 200, 140, 12);
        List<Project> stored = new ArrayList<>();
        assertEquals("the saved page is not shown", Mode3d.FREEZE_WHITE_PAGE, validate(stored, true));
        assertEquals(1, stored.size());
        assertEquals(EnvironmentType.WHITEPAGE_CAPTURE, stored.get(0).environment().type());
        WhitePageCapture capture = stored.get(0).environment().whitePageCaptures().capture();
        assertNotNull("the project has no white page", capture);
        assertTrue(new File(capture.photoToDisplay()).exists());
        // the camera pose that the corners give: above the table, looking down at the sheet
        assertTrue("camera at " + capture.getCameraPosition(), capture.getCameraPosition().z > 0);
        assertTrue("camera looking " + capture.getCameraDirection(), capture.getCameraDirection().z < 0);
    }

    @Test
    public void validatingAPageSeenStraightOnIsRefusedAsAmbiguous() throws Exception {
        photo(135, 102, 185, 138, 0);
        List<Project> stored = new ArrayList<>();
        validate(stored, false);
        assertTrue(stored.isEmpty());
    }

    /** A local database of version 33 keeps its white pages' camera resolution on its upgrade to 34. */
    @Test
    public void aDatabaseUpgradedToTheCaptureLinesKeepsTheCameraResolution() {
        SQLiteDatabase db = StartApp.upgraded(33,
                "CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )",
                "CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,detected_page TEXT NOT NULL,cam_max_resolution_x INTEGER NOT NULL,cam_max_resolution_y INTEGER NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )",
                "INSERT INTO whitepage_capture VALUES (1, '2026-12-01 10:00:00', 1, 'page.jpg', null, 60, 0, 0, 0, 0, 0, -1, 0, 1, 0, 0, 0, 0, 0, 0, -1, 0, 1, 0, '', 4000, 3000,"
                        + " null, null, null, null, null, null, null, null, null, null)");
        assertEquals("4000x3000", DatabaseUtils.stringForQuery(db, "SELECT cam_max_resolution_x || 'x' || cam_max_resolution_y FROM whitepage_capture", null));
    }

    @Test
    public void tapOnAPhotoWithoutSheetDetectsNothing() throws Exception {
        photo(0, 0, 0, 0, 0);
        new DetectCornersAction(whitePage, new IntPoint(160, 120)).invoke(controller);

        assertNull(whitePage.getPendingDetection());
    }

    /** A sheet too small for four corners to be told apart gives no page, not one with corners at its crop's origin. */
    @Test
    public void tapOnASheetTooSmallForFourCornersDetectsNothing() throws Exception {
        photo(155, 115, 165, 125, 0);
        new DetectCornersAction(whitePage, new IntPoint(160, 120)).invoke(controller);

        assertNull(whitePage.getPendingDetection());
    }
}
