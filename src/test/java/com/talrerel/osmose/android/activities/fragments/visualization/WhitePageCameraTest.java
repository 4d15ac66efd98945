/*
 * Robolectric tests of the white page's camera step, run against CatalogServerRule's server.
 * whitePageEditor() opens a saved white-page capture project and walks it to WHITEPAGE_EDITOR
 * through the project menu, then the tests drive the mode with taps or with actions sent to the
 * app controller. The expected mode is always read from the controller's state, and camera()
 * checks whether the camera fragment is attached. The configurator and ConfiguratorHost live on
 * after a screen closes, so each test sets the mode back and closes its screen in finally, and the
 * setup points the host at the current application.
 */
package com.talrerel.osmose.android.activities.fragments.visualization;

import static com.talrerel.osmose.android.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import androidx.fragment.app.Fragment;
import app.branch.ConfiguratorHost;
import app.controller2.AppController;
import app.view.ActionListener;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J15: the white page's camera step. From the white page's editor, the step's take-photo button (shown in the screen's
 * centre for the editor's first step) opens the camera mode, where the 3D screen shows the camera over its scene; the step's cancel first hides its help, then leaves the
 * camera mode for the viewer, which removes the camera; a device without a camera stays in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class WhitePageCameraTest {
    /**
     * The catalogue server the project's load reads from during each test.
     */
    @Rule
    public final CatalogServerRule server = new CatalogServerRule();

    /**
     * The app's host is made once a process, from the first test's application: it is pointed at this test's
     * application, the one application of a device (as in RoomEditorJobTest).
     */
    @Before
    public void hostOfThisApplication() throws Exception {
        // ConfiguratorHost's private "context" field is set by reflection because the singleton is
        // reused across tests while Robolectric gives each test a new Application.
        Field context = ConfiguratorHost.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(ConfiguratorHost.Companion.getInstance(), RuntimeEnvironment.getApplication());
    }

    /**
     * Static so other tests can reuse it; returns null while no camera fragment is attached under
     * the main fragment.
     */
    static Fragment camera(ActivityController<VisualizationActivityPortrait> screen) {
        Fragment main = screen.get().getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        return main.getChildFragmentManager().findFragmentByTag("camera_fragment_tag");
    }

    /** Opens a saved white page and starts its editor, as its project menu's 'change picture' does. */
    static ActivityController<VisualizationActivityPortrait> whitePageEditor() throws Exception {
        // Opens a project whose environment is WHITEPAGE_CAPTURE, through RoomEditorJobTest's
        // helper.
        ActivityController<VisualizationActivityPortrait> screen = RoomEditorJobTest.open(EnvironmentType.WHITEPAGE_CAPTURE);
        try {
            // the saved page opens frozen once its load has set the mode
            CatalogServerRule.runUntil(() -> AppController.getApiClient().getState().getMode3d() == Mode3d.FREEZE_WHITE_PAGE, 60_000);
            // PROJECT_EDIT opens the project menu; the next wait also needs its view, because
            // menuButton looks the button up inside it.
            AppController.getApiClient().onAction(ActionListener.Action.PROJECT_EDIT);
            CatalogServerRule.runUntil(() -> Screen3d.projectMenu(screen.get()) != null && Screen3d.projectMenu(screen.get()).getView() != null, 60_000);
            // Lets the menu finish its layout before its button is tapped.
            settle();
            Screen3d.menuButton(screen.get(), R.string.change_picture).performClick();
            // Tapping 'change picture' makes the controller switch to the editor mode
            // asynchronously, so the test polls for it.
            CatalogServerRule.runUntil(() -> AppController.getApiClient().getState().getMode3d() == Mode3d.WHITEPAGE_EDITOR, 60_000);
            settle();
            assertEquals(Mode3d.WHITEPAGE_EDITOR, AppController.getApiClient().getState().getMode3d());
        } catch (Throwable e) {
            // a screen left open would get the next tests' mode changes
            Screen3d.close(screen);
            // The original failure is rethrown after the close, so the test reports the real
            // cause.
            throw e;
        }
        return screen;
    }

    @Test
    public void takePhotoStepShowsTheCamera() throws Exception {
        // The take-photo path needs a device with a camera; the other test sets the same flag to
        // false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityController<VisualizationActivityPortrait> screen = whitePageEditor();
        try {
            // the editor's first step shows its take-photo button in the screen's centre (the scene's user context state)
            CatalogServerRule.runUntil(() -> screen.get().findViewById(R.id.fragment_visualization_whitepage_take_photo) != null, 60_000);
            // The take-photo button is clicked only after the wait above has shown it exists.
            screen.get().findViewById(R.id.fragment_visualization_whitepage_take_photo).performClick();
            // The mode and the fragment can change at different moments, so the wait requires
            // both.
            CatalogServerRule.runUntil(() -> AppController.getApiClient().getState().getMode3d() == Mode3d.WHITEPAGE_CAMERA && camera(screen) != null, 60_000);
            settle();
            assertEquals(Mode3d.WHITEPAGE_CAMERA, AppController.getApiClient().getState().getMode3d());
            Fragment camera = camera(screen);
            assertNotNull("the camera is not shown", camera);
            // The camera's view is placed in the occultation container, the layer drawn over the
            // 3D scene.
            assertEquals(R.id.fragment_visualization_occultation, ((android.view.View) camera.requireView().getParent()).getId());
            // the camera step shows its sight in place of the first step's button
            CatalogServerRule.runUntil(() -> screen.get().findViewById(R.id.fragment_visualization_whitepage_camera_sight) != null, 60_000);

            // the step's first cancel hides its help, the next leaves the camera mode for the viewer, and the camera goes
            AppController.getApiClient().onAction(ActionListener.Action.WHITEPAGE_CANCEL);
            // After the first cancel only the help is hidden, which the unchanged mode confirms.
            settle();
            assertEquals(Mode3d.WHITEPAGE_CAMERA, AppController.getApiClient().getState().getMode3d());
            AppController.getApiClient().onAction(ActionListener.Action.WHITEPAGE_CANCEL);
            // The second cancel has to reach the viewer mode and also remove the camera fragment.
            CatalogServerRule.runUntil(() -> AppController.getApiClient().getState().getMode3d() == Mode3d.VIEWER && camera(screen) == null, 60_000);
        } finally {
            // the configurator outlives the screen: its camera mode is not left to the next screens
            AppController.getApiClient().switchMode3d(Mode3d.VIEWER);
            // Lets the switch to VIEWER be handled while the screen can still receive it, before
            // it is closed.
            settle();
            Screen3d.close(screen);
        }
    }

    @Test
    public void withoutCameraTheStepStaysInTheEditor() throws Exception {
        // Without the camera feature, opening the camera must be refused.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        ActivityController<VisualizationActivityPortrait> screen = whitePageEditor();
        try {
            // Sends the open-camera action directly, so the check does not depend on which button
            // the editor shows.
            AppController.getApiClient().onAction(ActionListener.Action.WHITEPAGE_OPEN_CAMERA);
            settle();
            // The mode stays WHITEPAGE_EDITOR and no camera fragment is added.
            assertEquals(Mode3d.WHITEPAGE_EDITOR, AppController.getApiClient().getState().getMode3d());
            assertNull(camera(screen));
        } finally {
            // Closed even on failure, so later tests do not receive this screen's mode changes.
            Screen3d.close(screen);
        }
    }
}
