/*
 * Test helpers that build a Project from furniture ids, open the 3D visualization activity on it
 * under Robolectric, wait for the configurator's load, find the project menu's buttons, and close
 * the screen again. Opening has a fixed order: the 3D mode is switched before the activity is
 * built, the session's state is applied only once the scene's command factory exists, and the
 * toolbox is reset last. The configurator behind AppController outlives each screen, so every test
 * leaves its toolbox closed. The nested JUnit rule ties this to a test: it downloads the catalogue
 * before the test and closes whatever screen the test stored in it afterwards.
 */
package com.talrerel.osmose.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.command.CommandFactory;
import app.configuration.ConfigPointView;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.configurator.ConfigurationSession;
import app.configurator2.ProjectLoader;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.android.activities.VisualizationActivityPortrait;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The 3D screen showing a project, as the projects tab, the catalogue and the datasheet open it (the tests'
 * one opener), and its close for the next tests: the configurator outlives its screens.
 */
public final class Screen3d {
    private Screen3d() {}

    /** A project of the given products, their configurations read as the catalogue reads them. */
    public static Project projectOf(long... furnitureIds) throws Exception {
        // The configurations are added in the order of the ids given; no ids gives an empty
        // project.
        Project project = new Project();
        // readConfiguration waits for each read and throws AssertionError on a failed one, so a
        // project is only ever returned whole.
        for (long id : furnitureIds) project.addConfiguration(StartApp.readConfiguration(id));
        return project;
    }

    /** Opens the 3D screen and gives it the state that the scene's load applies once the project is loaded. */
    public static ActivityController<VisualizationActivityPortrait> open(Project project) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The same session feeds both resolveMode below and applyState after the scene is up, so
        // the mode and the loaded state come from one project.
        ConfigurationSession session = new ConfigurationSession();
        session.setProject(project);
        session.setChangeType(ConfigurationSession.ChangeKind.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS);
        // the mode the app opens the project in (ConfiguratorLoader.persist)
        AppController.getApiClient().switchMode3d(ProjectLoader.INSTANCE.resolveMode(session));
        // setup() drives the activity through create, start and resume, which lets the renderer
        // start building the scene.
        ActivityController<VisualizationActivityPortrait> screen = Robolectric.buildActivity(VisualizationActivityPortrait.class,
                new Intent(app, VisualizationActivityPortrait.class)).setup();
        // the renderer builds the scene and its command queue
        CatalogServerRule.runUntil(() -> CommandFactory.instance != null, 60_000);
        // The main looper runs for a while, so the work the new screen posted there is done before
        // the state is applied.
        StartApp.settle();
        // The state can only be applied once CommandFactory.instance is set; the settle after it
        // lets the refreshes the load posts run.
        AppController.getApiClient().getState().applyState(session);
        StartApp.settle();
        // a toolbox left open by an earlier test is closed
        AppController.getApiClient().configPointController().showToolbox(ConfigPointView.ToolboxMode.NO_TOOLBOX);
        return screen;
    }

    /**
     * Waits for the configurator's load to reach the scene's current state. The model turns DISPLAYED on the scene's
     * thread just before that thread makes the loaded state the current one (ConfiguratorModel.onStateLoaded); until
     * then the current state, and the top bar that the load's refreshes drew from it, are still the earlier project's.
     * So the scene's next frame is awaited, then the refreshes that the load posted to the main looper.
     */
    public static void waitForLoad() throws InterruptedException {
        // The API client is cast to ConfiguratorController to reach its model; any other client
        // type fails here with ClassCastException.
        ConfiguratorModel model = ((ConfiguratorController) AppController.getApiClient()).getModel();
        CatalogServerRule.runUntil(() -> model.state == ConfiguratorModel.LoadingState.DISPLAYED, 60_000);
        AtomicBoolean nextFrame = new AtomicBoolean();
        // The runnable runs on the scene's thread at its next frame, so nextFrame turns true only
        // after the frame that followed DISPLAYED.
        Gdx.app.postRunnable(() -> nextFrame.set(true));
        CatalogServerRule.runUntil(nextFrame::get, 60_000);
        // This runs the main-looper refreshes the load posted, so the top bar then shows the new
        // project.
        StartApp.idle();
    }

    /** The 3D screen's project menu: its project button's toolbox. */
    public static Fragment projectMenu(VisualizationActivityPortrait activity) {
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainVisualizationFragmentTag");
        // Both fragments are looked up by tag; a missing main fragment throws
        // NullPointerException, and a missing menu comes back as null.
        return main.getChildFragmentManager().findFragmentByTag("tool_project_menu_fragment_tag");
    }

    /** The project menu's button that shows the text. */
    public static View menuButton(VisualizationActivityPortrait activity, int text) {
        Fragment menu = projectMenu(activity);
        // Only the grid's direct children are checked, and the resource id is turned into its
        // localized string for the comparison.
        ViewGroup grid = menu.requireView().findViewById(R.id.fragment_project_menu_container);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof TextView && menu.getString(text).contentEquals(((TextView) child).getText())) return child;
        }
        throw new AssertionError("no button " + menu.getString(text) + " in the project menu");
    }

    /** Closes the toolbox, as its close button does, then the 3D screen. */
    public static void close(ActivityController<?> screen) throws InterruptedException {
        // The toolbox is reset first because the configurator, and with it the toolbox mode,
        // outlives the activity.
        AppController.getApiClient().configPointController().showToolbox(ConfigPointView.ToolboxMode.NO_TOOLBOX);
        // The activity goes through pause, stop and destroy in the order Android uses to leave a
        // screen.
        screen.pause().stop().destroy();
        StartApp.settle();
    }

    /**
     * The catalogue server with the catalogue downloaded before each test (the camera allowed), and the 3D screen that
     * the test opens ({@link #screen}) closed after it.
     */
    public static class Shown extends CatalogServerRule {
        public Application app;
        /**
         * Set by the test after open; left null, nothing is closed after the test.
         */
        public ActivityController<VisualizationActivityPortrait> screen;

        @Override
        protected void before() throws Throwable {
            // The parent's setup runs before the download, which relies on it.
            super.before();
            app = StartApp.downloadCatalogue();
        }

        @Override
        protected void after() {
            try {
                // The finally block makes the parent's teardown run even when closing the screen
                // fails. after() cannot throw checked exceptions, so an interrupt is rethrown as
                // IllegalStateException.
                if (screen != null) close(screen);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } finally {
                super.after();
            }
        }
    }
}
