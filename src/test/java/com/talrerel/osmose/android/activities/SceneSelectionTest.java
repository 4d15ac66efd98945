package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.command.CommandFactory;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import app.furniture.FurnitureObj;
import app.input.ModelTouchController;
import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J16: the product shown in the 3D screen, once picked, engages the scene's touch controller with its move tool (the
 * selection read the controller's tools and restrictions, which nothing set).
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSelectionTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    /** Runs [action] on the scene's thread and waits for it. */
    static <T> T onScene(java.util.concurrent.Callable<T> action) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.set(action.call());
            } catch (Throwable t) {
                result.set(t);
            }
        });
        CatalogServerRule.runUntil(() -> result.get() != null, 60_000);
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    @Test
    public void pickedProductEngagesTheMoveTool() throws Exception {
        ActivityController<VisualizationActivityPortrait> screen = VisualizationJobTest.openIn3d();
        try {
            ConfiguratorController configurator = (ConfiguratorController) AppController.getApiClient();
            CatalogServerRule.runUntil(() -> configurator.getModel().state == ConfiguratorModel.LoadingState.DISPLAYED, 60_000);
            CatalogServerRule.runUntil(() -> CommandFactory.instance != null && CommandFactory.instance.project.scene.placedObjects.size > 0, 60_000);
            FurnitureObj sofa = CommandFactory.instance.project.scene.placedObjects.get(0);
            // the sofa picked in the scene (a tap on it) goes to the selection, which engages the touch controller's move tool
            // (the headless renderer's screen is 0x0: the test hands the picked sofa on as the scene's picking does)
            ModelTouchController navigator = CommandFactory.instance.project.scene.itemManager.navigator;
            onScene(() -> {
                CommandFactory.instance.project.scene.itemManager.addToSelection(sofa);
                return true;
            });
            assertTrue("the touch controller is not engaged", navigator.engaged);
            assertEquals(ModelTouchController.Mode.MOVE, navigator.mode);
            assertSame(CommandFactory.instance.project.scene.placer, navigator.currentTool);
        } finally {
            Screen3d.close(screen);
        }
    }
}
