package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.ar.visualization.ArVisualizationFragment;
import app.command.CommandFactory;
import app.command.CommandQueue;
import app.command.action.AdvancedSelectionCommand;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import app.furniture.FurnitureObj;
import app.graphics.math.Quaternion2;
import app.input.ModelTouchController;
import app.render.shader4.ValueHolder;
import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.android.CatalogServerRule;
import com.talrerel.osmose.android.Screen3d;
import com.talrerel.osmose.android.jcbordelet.R;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import engine.ecs.transform.TransformComponent;
import engine.ecs.transform.TransformSystem;
import gfx.math.vector3.Vector32;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J6/J16: the product shown in the 3D screen, touched on the screen's view, is picked by the scene's camera ray and
 * engages the touch controller's move tool (the selection read the controller's tools and restrictions, which nothing
 * set); a finger's drag moves it in the scene and in the configurator's current state, a second finger turns it.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSelectionTest {
    @Rule public final CatalogServerRule server = new CatalogServerRule();

    private ActivityController<VisualizationActivityPortrait> screen;
    private ConfiguratorController configurator;
    private FurnitureObj sofa;
    private ModelTouchController navigator;
    private View view;
    /** Where the sofa's middle is on the screen. */
    private float x, y;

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

    /** Sends a touch to the 3D screen's view, as Android does: the fingers' positions, the first finger's first. */
    static void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The first configuration of the configurator's current state. */
    private Configuration current() {
        return configurator.getSceneController().getCurrentState().getProject().allConfigurations().get(0);
    }

    @Before
    public void openTheSofaIn3d() throws Exception {
        CommandFactory earlier = CommandFactory.instance; // a static: an earlier test's closing scene may still hold it
        screen = VisualizationJobTest.openIn3d();
        configurator = (ConfiguratorController) AppController.getApiClient();
        CatalogServerRule.runUntil(() -> configurator.getModel().state == ConfiguratorModel.LoadingState.DISPLAYED, 60_000);
        CatalogServerRule.runUntil(() -> CommandFactory.instance != null && CommandFactory.instance != earlier
                && CommandFactory.instance.project.scene.placedObjects.size > 0, 60_000);
        sofa = CommandFactory.instance.project.scene.placedObjects.get(0);
        // a fresh load hides the product and shows it with its last command, CmdAnimateLoad, queued ten frames ahead:
        // until that command has run, the product is not pickable and a tap picks nothing
        CommandQueue commands = CommandFactory.instance.rootCommand;
        CatalogServerRule.runUntil(() -> configurator.getModel().state == ConfiguratorModel.LoadingState.DISPLAYED
                && commands.pending.isEmpty() && sofa.isVisible, 60_000);
        navigator = CommandFactory.instance.project.scene.itemManager.navigator;
        ArVisualizationFragment scene = (ArVisualizationFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("MainVisualizationFragmentTag").getChildFragmentManager().findFragmentById(R.id.fragment_visualization_3d);
        view = scene.requireView();
        CatalogServerRule.runUntil(() -> view.getWidth() > 0, 60_000);
        // the camera's projection of the sofa's middle counts y upwards
        Vector32 at = onScene(() -> navigator.owner.perspectiveCamera.project(sofa.getWorldBoundingBox().center));
        x = at.x;
        y = view.getHeight() - at.y;
        // a tap on the sofa picks it (the 3D viewer picks on release): the selection engages the move tool
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        CatalogServerRule.runUntil(() -> navigator.engaged, 60_000);
        // and it is the configurator's selection
        CatalogServerRule.runUntil(() -> configurator.currentState().getSelectedIds().equals(java.util.Collections.singletonList(sofa.id)), 60_000);
    }

    @After
    public void closeThe3dScreen() throws InterruptedException {
        Screen3d.close(screen);
    }

    @Test
    public void aTapPicksTheProductAndADragMovesIt() throws Exception {
        assertSame(sofa, onScene(() -> CommandFactory.instance.project.scene.itemManager.selection.items.get(0)));
        assertEquals(ModelTouchController.Mode.MOVE, navigator.mode);
        assertSame(CommandFactory.instance.project.scene.placer, navigator.currentTool);
        Vector32 before = onScene(() -> new Vector32(sofa.getPosition()));
        // a finger's drag from it moves it, in the scene and in the configurator's current state
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 40, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 80, y);
        touch(view, MotionEvent.ACTION_UP, x + 80, y);
        Vector32 moved = onScene(() -> new Vector32(sofa.getPosition()));
        assertNotEquals(before.x, moved.x, 1f);
        CatalogServerRule.runUntil(() -> current().transformations().position.x == moved.x, 60_000);
        // a second finger turns it
        Quaternion2 facing = onScene(() -> new Quaternion2(sofa.getRotation()));
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 60, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y, x, y + 60);
        assertEquals(ModelTouchController.Mode.ROTATE, onScene(() -> navigator.mode));
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x, y + 60);
        touch(view, MotionEvent.ACTION_UP, x, y);
        Quaternion2 turned = onScene(() -> new Quaternion2(sofa.getRotation()));
        assertNotEquals(facing.w, turned.w, 1e-3f);
    }

    @Test
    public void aTapBesideTheProductReleasesItSoADragLeavesItInPlace() throws Exception {
        Vector32 before = onScene(() -> new Vector32(sofa.getPosition()));
        // the top corner of the screen shows no product: the tap there empties the selection and ends the interaction
        touch(view, MotionEvent.ACTION_DOWN, 2, 2);
        touch(view, MotionEvent.ACTION_UP, 2, 2);
        CatalogServerRule.runUntil(() -> !navigator.engaged, 60_000);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 80, y);
        touch(view, MotionEvent.ACTION_UP, x + 80, y);
        Vector32 after = onScene(() -> new Vector32(sofa.getPosition()));
        assertEquals(before.x, after.x, 0f);
        assertFalse(onScene(() -> CommandFactory.instance.project.scene.itemManager.hasSelection()));
    }

    /** With box outlines, the outline box that a tap beside the product removes no longer hangs on the product's transform. */
    @Test
    public void aRemovedOutlineBoxLeavesTheProductsTransform() throws Exception {
        @SuppressWarnings("unchecked")
        ValueHolder.ValueBox<SelectionStyles.OutlineMode> mode = (ValueHolder.ValueBox<SelectionStyles.OutlineMode>) SelectionStyles.outlineMode;
        touch(view, MotionEvent.ACTION_DOWN, 2, 2);
        touch(view, MotionEvent.ACTION_UP, 2, 2);
        CatalogServerRule.runUntil(() -> !navigator.engaged, 60_000);
        new AdvancedSelectionCommand(null).run();
        try {
            TransformComponent transform = sofa.getComponent(TransformSystem.componentId);
            int listeners = onScene(() -> transform.changeListeners.size());
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
            CatalogServerRule.runUntil(() -> navigator.engaged, 60_000);
            assertEquals(listeners + 1, (int) onScene(() -> transform.changeListeners.size()));
            touch(view, MotionEvent.ACTION_DOWN, 2, 2);
            touch(view, MotionEvent.ACTION_UP, 2, 2);
            CatalogServerRule.runUntil(() -> !navigator.engaged, 60_000);
            assertEquals(listeners, (int) onScene(() -> transform.changeListeners.size()));
        } finally {
            mode.value = SelectionStyles.OutlineMode.MESH_MODE;
        }
    }
}
