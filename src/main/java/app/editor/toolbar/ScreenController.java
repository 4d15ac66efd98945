/*
 * Owns the scene2d stage that holds the up panel, the distance label and the precision toolbar,
 * viewed through the overlay camera. init must run before the other lifecycle calls: it builds the
 * skin, stage and widgets, puts the stage first in the input multiplexer and hands the up panel
 * and toolbar to the ModelTouchController. update2 advances the stage's actions, dispose3 draws it
 * and resize refreshes its viewport, while the other lifecycle methods do nothing. The static
 * descriptors name the icon assets the toolbar loads.
 */
package app.editor.toolbar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.ar.camera.CameraController;
import app.assets.AssetLoader2;
import app.assets.descriptors.SourcedDescriptor;
import app.core.Assets;
import app.editor.controller.ViewLifecycle;
import app.input.InactiveInputHandler;
import app.input.ModelTouchController;
import app.render.scene.OrthographicCameraWrapper;
import app.tween.CameraManager;
import app.ui.editor.EditorScene;
import app.ui.toolbar.ToolbarOverlay;
import gfx.model.Vector4;

public class ScreenController implements ViewLifecycle {
    public static final SourcedDescriptor 
        moveIcon = Assets.icon("move.png"),
        upIcon = Assets.icon("up.png"),
        rotateIcon = Assets.icon("rotate.png"),
        forwardIcon = Assets.icon("precise_forward.png"),
        leftIcon = Assets.icon("precise_left.png"),
        rightIcon = Assets.icon("precise_right.png"),
        backwardIcon = Assets.icon("precise_backward.png"),
        clockwiseIcon = Assets.icon("precise_clockwise.png"),
        counterClockwiseIcon = Assets.icon("precise_counter_clockwise.png");

    public static final SourcedDescriptor
        moveSelectedIcon = Assets.icon("move_selected.png"),
        upSelectedIcon = Assets.icon("up_selected.png"),
        rotateSelectedIcon = Assets.icon("rotate_selected.png");
    public final InactiveInputHandler settings;
    public final Vector4 camera;

    public final CameraController context;
    public final ModelTouchController editor;
    public final InputMultiplexer inputMux;

    /**
     * Null until init; resize checks for that, but update2 and dispose3 assume init has run.
     */
    public Stage stage;
    public DistanceLabel distanceLabel;
    public AccessoryMenu layout;
    public PrecisionToolbar precisionToolbar;
    public UpButtonPanel upPanel; 

    public Skin skin;

    /**
     * Only stores references; the stage and widgets are built in init.
     */
    public ScreenController(final InputMultiplexer inputMux, final ModelTouchController editor, final CameraController context,
        final Vector4 camera, final InactiveInputHandler settings, final CameraManager cameraManager) {
        this.inputMux = inputMux;
        this.editor = editor;
        this.context = context;
        this.camera = camera;

        this.settings = settings;
    }

    @Override
    public void init() {
        final AssetLoader2.SyncLoader assets = EditorScene.getInputSystem();
        skin = ToolbarOverlay.createSkin();

        final ScreenViewport viewport = new ScreenViewport(((OrthographicCameraWrapper)context.overlayCamera).camera);
        stage = new Stage(viewport);
        // The stage goes first, so it gets input before the other processors
        inputMux.addProcessor(0, stage);

        upPanel = new UpButtonPanel(skin, editor, camera);
        distanceLabel = new DistanceLabel(skin);
        // editor serves as the PrecisionListener for both tables, and the toolbar's constructor
        // already runs setLayout, which reads the up panel, so the panel must be created first.
        precisionToolbar = new PrecisionToolbar(assets, skin, editor, upPanel, distanceLabel);

        // Order matters: the label is drawn beneath the up panel and the toolbar, and hit testing
        // tries the toolbar first.
        stage.addActor(distanceLabel);
        stage.addActor(upPanel);
        stage.addActor(precisionToolbar);
        // With transform on, scale and rotation set on these tables also apply to their children.
        upPanel.setTransform(true);
        precisionToolbar.setTransform(true);

        editor.snapper = upPanel;
        // Disables touch and queues a fade-out; the panel is already invisible from its
        // constructor.
        upPanel.hide(true);
        editor.physics = precisionToolbar;
    }

    @Override
    public void update2() {
        // Caps the delta at 1/30 s, so a 0.2 s frame advances the 0.3 s fades by about 0.033 s
        // instead of skipping them.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
    }

    @Override
    public void dispose3() {
        // Each call of this hook draws the whole stage; nothing else here draws it.
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The true argument recentres the camera on the new size.
        if (stage != null) stage.getViewport().update(width, height, true);
        // Re-evaluates the editor's mode at the current pointer position, but only while it is
        // engaged and not paused.
        if (editor.engaged && !editor.paused) editor.adjustMode(Gdx.input.getX(), Gdx.input.getY());
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide2() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void clear() {

    }
}
