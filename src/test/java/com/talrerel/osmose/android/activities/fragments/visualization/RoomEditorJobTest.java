package com.talrerel.osmose.android.activities.fragments.visualization;

import static com.talrerel.osmose.android.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import d.a.a.b.g.geometry.FloatPoint;
import d.a.a.b.g.geometry.IntPoint;
import geometry.math.Point3D;
import app.capture.actions.WhitePageController;
import app.configuration.loading.unloading.ArConfiguratorController.ArViewState;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.configurator2.ConfiguratorLoader;
import app.configuration.loading.ProjectData;
import app.configurator.buttons.ConfiguratorMenu;
import app.controller2.AppController;
import app.branch.ConfiguratorHost;
import app.command.CommandFactory;
import app.editor.controller.EditorScreen;
import app.render.background.BackgroundRenderer;
import app.render.scene.PerspectiveCameraWrapper;
import app.ui.editor.EditorScene;
import app.ui.render.RenderModeManager.RenderMode;
import app.data.cached.DataLayerManager;
import app.dorraren.ConfiguratorController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import studio.room.planner.view.gdx.camera.PanController;
import studio.room.planner.view.gdx.gesture.GestureController;

/**
 * J16: the project menu of a saved room photo offers the room editor's tools; each starts its editor mode.
 * J15: the 3D screen's screenshot is saved, shown and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEditorJobTest {
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    /**
     * The app's host is made once a process, from the first test's application, and writes screenshots under
     * that application's cache: it is pointed at this test's application, the one application of a device.
     */
    @Before
    public void hostOfThisApplication() throws Exception {
        Field context = ConfiguratorHost.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(ConfiguratorHost.Companion.getInstance(), RuntimeEnvironment.getApplication());
    }

    /** Saves a project of a room photo and opens it in the 3D screen, as its own projects tab opens one. */
    static ActivityController<VisualizationActivityPortrait> openRoomPhoto() throws Exception {
        return open(EnvironmentType.USER_CAPTURE);
    }

    /** Saves a project of a room photo or of a white page ([type]) and opens it in the 3D screen. */
    static ActivityController<VisualizationActivityPortrait> open(EnvironmentType type) throws Exception {
        return Screen3d.open(save(type));
    }

    /** Saves a project of a room photo or of a white page ([type]), as the projects tab lists it. */
    static Project save(EnvironmentType type) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CatalogServerRule.download(app, SplashscreenDownloadMode.REQUIRED_ONLY);
        Project project = new Project();
        project.setName("Living room");
        if (type == EnvironmentType.WHITEPAGE_CAPTURE) {
            WhitePageCapture capture = new WhitePageCapture();
            capture.setOriginalPhoto(photo(app).getAbsolutePath());
            capture.setDetectedPage("A4");
            project.environment().whitePageCaptures().set(capture);
        } else {
            UserCapture capture = new UserCapture();
            capture.setOriginalPhoto(photo(app).getAbsolutePath());
            project.environment().userCaptures().add(capture);
        }
        project.environment().setType(type);
        ((ProjectData) DataLayerManager.Companion.getInstance().getDataLayer(DataLayerManager.DataLayerType.PROJECTS)).saveProject(project, true, false);
        return project;
    }

    @Test
    public void roomPhotoToolsStartTheirEditors() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = openRoomPhoto();
        AppController.getApiClient().onAction(ActionListener.Action.PROJECT_EDIT);
        menuShown(screen);
        ToolProjectMenu menu = (ToolProjectMenu) Screen3d.projectMenu(screen.get());
        assertNotNull("the project menu is not shown", menu);
        assertEquals(ToolProjectMenu.MenuType.EDITION_CAPTURE, menu.getMenuType());

        Screen3d.menuButton(screen.get(), R.string.correct_verticality).performClick();
        CatalogServerRule.runUntil(() -> AppController.getApiClient().getState().getMode3d() == Mode3d.VERTICALITY, 60_000);
        assertEquals(Mode3d.VERTICALITY, AppController.getApiClient().getState().getMode3d());
        Screen3d.menuButton(screen.get(), R.string.draw_mask).performClick();
        CatalogServerRule.runUntil(() -> AppController.getApiClient().getState().getMode3d() == Mode3d.MASK_EDITOR, 60_000);
        assertEquals(Mode3d.MASK_EDITOR, AppController.getApiClient().getState().getMode3d());
        // the scene's mask editor is the active editor screen
        EditorScreen editor = CommandFactory.instance.project;
        CatalogServerRule.runUntil(() -> editor.renderModeManager.mode == RenderMode.RENDER_MODE_EDITOR, 60_000);
        assertTrue("the mask editor is not active", editor.fillEditor.active);
        assertFalse(editor.polygonEditor.active);
        // the scene's background follows the render mode: the frozen photo is being edited
        assertEquals(BackgroundRenderer.BackgroundState.BACKGROUND_FREEZE_EDITION, EditorScene.instance.backgroundController.state);
        // the line editor (its button is off in this flavour) shows the room's photo
        AppController.getApiClient().onAction(ActionListener.Action.LINE_EDITOR_BEGIN);
        CatalogServerRule.runUntil(() -> editor.lineEditor.active && editor.lineEditor.stage.texture != null, 60_000);
        assertEquals(64, editor.lineEditor.stage.texture.getWidth());
        Screen3d.close(screen);
    }

    /** J16: a room photo opened from the viewer is shown frozen; leaving it for an editor tool releases its texture. */
    @Test
    public void leavingTheFrozenPhotoReleasesItsTexture() throws Exception {
        Project room = save(EnvironmentType.USER_CAPTURE);
        ActivityController<VisualizationActivityPortrait> screen = Screen3d.open(new Project());
        try {
            ConfiguratorController controller = (ConfiguratorController) AppController.getApiClient();
            ConfiguratorLoader.INSTANCE.openProject(controller.getDataStore(), new ArrayList<Throwable>()::add, room, null, false);
            EditorScreen editor = CommandFactory.instance.project;
            CatalogServerRule.runUntil(() -> editor.backgroundRenderer.texture != null, 60_000);
            Texture photo = editor.backgroundRenderer.texture;
            controller.onAction(ActionListener.Action.PROJECT_EDIT);
            menuShown(screen);
            Screen3d.menuButton(screen.get(), R.string.correct_verticality).performClick();
            CatalogServerRule.runUntil(() -> editor.backgroundRenderer.texture == null, 60_000);
            assertEquals("the photo's texture is not released", 0, photo.getTextureObjectHandle());
        } finally {
            Screen3d.close(screen);
        }
    }

    /**
     * J16: a saved white page opens frozen; its project menu's "change picture" starts the white page's editor on
     * the page's photo.
     */
    @Test
    public void whitePageChangePictureStartsItsEditor() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = open(EnvironmentType.WHITEPAGE_CAPTURE);
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, AppController.getApiClient().getState().getMode3d());
        AppController.getApiClient().onAction(ActionListener.Action.PROJECT_EDIT);
        menuShown(screen);
        ToolProjectMenu menu = (ToolProjectMenu) Screen3d.projectMenu(screen.get());
        assertEquals(ToolProjectMenu.MenuType.EDITION_WHITEPAGE, menu.getMenuType());

        Screen3d.menuButton(screen.get(), R.string.change_picture).performClick();
        WhitePageController whitePage = ((ConfiguratorController) AppController.getApiClient()).getWhitePageController();
        CatalogServerRule.runUntil(() -> AppController.getApiClient().getState().getMode3d() == Mode3d.WHITEPAGE_EDITOR
                && whitePage.getDraft() != null && whitePage.getArSession() != null && whitePage.getArSession().imageSource != null, 60_000);
        assertEquals(Mode3d.WHITEPAGE_EDITOR, AppController.getApiClient().getState().getMode3d());
        // the mode change shows the editor's first step
        ConfiguratorController controller = (ConfiguratorController) AppController.getApiClient();
        assertEquals(ArViewState.WHITE_PAGE_EDITION_STEP1, controller.getSceneController().getUserContextState());
        // the scene's white page editor is the active editor screen, over its built stage
        EditorScreen editor = CommandFactory.instance.project;
        CatalogServerRule.runUntil(() -> editor.renderModeManager.mode == RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR, 60_000);
        assertTrue("the white page's editor is not active", editor.polygonEditor.active);
        assertNotNull(editor.polygonEditor.stage);
        assertFalse(editor.fillEditor.active);
        // the editor's draft is the saved page's photo, which the page detection reads
        assertNotNull("the white page's editor has no draft", whitePage.getDraft());
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "room.jpg").getAbsolutePath(), whitePage.getDraft().mainPhoto());
        assertEquals(48, whitePage.getArSession().imageSource.getHeight());
        // the load of the draft, which changes no product, ends with the draft in the scene's current state
        Project shown = controller.getSceneController().getCurrentState().getProject();
        CatalogServerRule.runUntil(() -> controller.getModel().state == ConfiguratorModel.LoadingState.DISPLAYED
                && shown.environment().type() == EnvironmentType.WHITEPAGE_DRAFT, 60_000);
        assertEquals(whitePage.getDraft().mainPhoto(), shown.environment().whitePageDraft().mainPhoto());
        // the scene goes on after showing it
        AtomicBoolean running = new AtomicBoolean();
        Gdx.app.postRunnable(() -> running.set(true));
        CatalogServerRule.runUntil(running::get, 60_000);
        assertTrue("the scene stopped", running.get());
        Screen3d.close(screen);
    }

    /**
     * J15: in the white page's editor, opened by a saved page's "change picture", the editor shows the photo and a
     * tap on the sheet in it finds the page's four corners there, which the editor draws; it goes on to its second step.
     */
    @Test
    public void aTapOnThePhotoInTheWhitePageEditorFindsThePage() throws Exception {
        Project project = save(EnvironmentType.WHITEPAGE_CAPTURE);
        WhitePageCapture capture = project.environment().whitePageCaptures().capture();
        capture.setOriginalPhoto(sheet(RuntimeEnvironment.getApplication()).getAbsolutePath());
        capture.setCameraInfo(new IntPoint(320, 240), new FloatPoint(4f, 4f), new FloatPoint(6.4f, 4.8f));
        ActivityController<VisualizationActivityPortrait> screen = Screen3d.open(project);
        AppController.getApiClient().onAction(ActionListener.Action.PROJECT_EDIT);
        menuShown(screen);
        Screen3d.menuButton(screen.get(), R.string.change_picture).performClick();
        WhitePageController whitePage = ((ConfiguratorController) AppController.getApiClient()).getWhitePageController();
        EditorScreen editor = CommandFactory.instance.project;
        CatalogServerRule.runUntil(() -> editor.polygonEditor.active && editor.polygonEditor.stage.canvas != null
                && whitePage.getArSession().imageSource != null && whitePage.getArSession().imageSource.getHeight() == 240, 60_000);
        // the editor shows the photo
        assertEquals(320, editor.polygonEditor.stage.texture.getWidth());
        whitePage.clearPendingDetection();
        View view = screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag")
                .getChildFragmentManager().findFragmentById(R.id.fragment_visualization_3d).requireView();
        CatalogServerRule.runUntil(() -> view.getWidth() > 0, 60_000);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
        CatalogServerRule.runUntil(() -> whitePage.getPendingDetection() != null, 60_000);
        assertNotNull("the tap found no page", whitePage.getPendingDetection());
        assertEquals(4, whitePage.getPendingDetection().first.length);
        for (Point3D corner : whitePage.getPendingDetection().first) {
            assertTrue("corner " + corner, corner.x > 110 && corner.x < 210 && corner.y > 90 && corner.y < 150);
        }
        // the editor draws the page found over the photo
        CatalogServerRule.runUntil(() -> editor.polygonEditor.stage.canvas.pointStore.points.size() == 4, 60_000);
        for (Vector2 point : editor.polygonEditor.stage.canvas.pointStore.points) {
            assertTrue("point " + point, point.x > 110 && point.x < 210 && point.y > 90 && point.y < 150);
        }
        CatalogServerRule.runUntil(() -> screen.get().findViewById(R.id.fragment_visualization_whitepage_finalize) != null, 60_000);
        assertNotNull(screen.get().findViewById(R.id.fragment_visualization_whitepage_finalize));
        Screen3d.close(screen);
    }

    /**
     * J15: a saved room photo opened from the viewer (as the projects tab opens a project) loads in the mode it
     * needs, frozen on its photo, and its room becomes the scene's current state.
     */
    @Test
    public void roomPhotoOpenedOnTheViewerIsShownFrozen() throws Exception {
        Project room = save(EnvironmentType.USER_CAPTURE);
        ActivityController<VisualizationActivityPortrait> screen = Screen3d.open(new Project());
        try {
            assertEquals(Mode3d.VIEWER, AppController.getApiClient().getState().getMode3d());
            ConfiguratorController controller = (ConfiguratorController) AppController.getApiClient();
            List<Throwable> errors = new ArrayList<>();
            ConfiguratorLoader.INSTANCE.openProject(controller.getDataStore(), errors::add, room, null, false);
            // the project's mode is set, then its load ends
            CatalogServerRule.runUntil(() -> !errors.isEmpty() || (controller.getState().getMode3d() == Mode3d.FREEZE
                    && controller.getModel().state == ConfiguratorModel.LoadingState.DISPLAYED), 60_000);
            assertEquals(List.of(), errors);
            Project shown = controller.getSceneController().getCurrentState().getProject();
            assertEquals(EnvironmentType.USER_CAPTURE, shown.environment().type());
            assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "room.jpg").getAbsolutePath(), shown.environment().userCaptures().first().photoToDisplay());
        } finally {
            Screen3d.close(screen);
        }
    }

    /**
     * J15: the screenshot button saves a screenshot of the scene, which the screen shows; its share button shares it;
     * a 3D screen opened after it was closed shows its own screenshot.
     */
    @Test
    public void screenshotIsSavedShownAndShared() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = openRoomPhoto();
        VisualizationMainFragment main = (VisualizationMainFragment) screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        main.getViewHolder().getContent().getButtonView(ConfiguratorMenu.ButtonKey.PHOTO).performClick();
        VisualizationMainFragment first = main;
        CatalogServerRule.runUntil(() -> AppController.getApiClient().getScreenshotManager().lastScreenshot() != null
                && first.getToolboxState().getHandled(), 60_000);
        File file = AppController.getApiClient().getScreenshotManager().lastScreenshot();
        assertNotNull("no screenshot saved", file);
        assertTrue(file.length() > 0);
        assertTrue("the screenshot is not shown", main.getToolboxState().getHandled());

        main.getViewHolder().getContent().getScreenshot().getShareView().performClick();
        Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        Screen3d.close(screen);

        // the closed screen's screenshot view went with it: a screen opened again takes its own screenshots
        screen = openRoomPhoto();
        main = (VisualizationMainFragment) screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        main.getViewHolder().getContent().getButtonView(ConfiguratorMenu.ButtonKey.PHOTO).performClick();
        VisualizationMainFragment second = main;
        CatalogServerRule.runUntil(() -> second.getToolboxState().getHandled(), 60_000);
        assertTrue("the second screen's screenshot is not shown", main.getToolboxState().getHandled());
        Screen3d.close(screen);
    }

    /** J16: a two-finger drag in the editor slides the camera by the fingers' movement, not by the space between them. */
    @Test
    public void twoFingerDragSlidesTheCameraByTheFingersMovement() {
        GestureController gestures = new GestureController(null, null);
        gestures.panController = new PanController(null, null, new PerspectiveCameraWrapper());
        gestures.enable();
        gestures.touchDown(100, 500, 0, 0);
        gestures.touchDown(400, 500, 1, 0);
        gestures.touchDragged(120, 500, 0);
        assertEquals(20 * PanController.UNITS_PER_PIXEL, gestures.panController.speed.len(), 0.01f);
        gestures.touchDragged(420, 500, 1);
        assertEquals(20 * PanController.UNITS_PER_PIXEL, gestures.panController.speed.len(), 0.01f);
    }

    /** Waits for the 3D screen's project menu to show. */
    private static void menuShown(ActivityController<VisualizationActivityPortrait> screen) throws InterruptedException {
        CatalogServerRule.runUntil(() -> Screen3d.projectMenu(screen.get()) != null && Screen3d.projectMenu(screen.get()).getView() != null, 60_000);
    }

    static File photo(Context app) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff808080);
        File file = new File(app.getFilesDir(), "room.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A 320x240 photo of a grey table with a white sheet on it, seen at an angle (its top edge narrower). */
    static File sheet(Context app) throws Exception {
        int[] colors = new int[320 * 240];
        for (int y = 0; y < 240; y++) {
            int inset = 12 * (140 - y) / 40;
            for (int x = 0; x < 320; x++) {
                colors[y * 320 + x] = x >= 120 + inset && x < 200 - inset && y >= 100 && y < 140 ? 0xfff0f0f0 : 0xff464646;
            }
        }
        File file = new File(app.getFilesDir(), "sheet.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(colors, 320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
