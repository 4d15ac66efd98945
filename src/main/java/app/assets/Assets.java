/*
 * A libGDX ApplicationListener whose lifecycle callbacks drive the editor scene. The constructor
 * only stores configuration. create, on the GL thread, detects the screen density and builds the
 * editor once, with its cameras, input, selection and command queue; it then initialises the
 * editor, its 2D editors and the toolbar, and tells the registered listeners. Each render updates
 * the scenes, runs queued commands, then the editor, its screenshot view and the toolbar, in that
 * order.
 */
package app.assets;

import app.ar.camera.CameraController;
import app.capture.actions.DetectCornersAction;
import app.capture.actions.WhitePageController;
import app.command.CmdBase;
import app.command.CommandFactory;
import app.command.CommandQueue;
import app.configuration.loading.unloading.ConfiguratorModel;
import app.configurator2.RxUtils;
import app.controller2.AppController;
import app.dorraren.ConfiguratorController;
import app.dorraren.SelectionHandler;
import app.dorraren.TransformationConsumer;
import app.dorraren.TransformationPresenter;
import app.editor.controller.EditorScreen;
import app.pellerix.MagnetDragController;
import app.pellerix.RotationController;
import app.pellerix.SnapToBaseController;
import app.editor.factory.FactoryRegistry;
import app.editor.factory.ScreenSize;
import app.editor.fill.FillEditor;
import app.editor.line.LineEditor;
import app.editor.toolbar.ScreenController;
import app.editor.view.PolygonEditorScreen;
import app.render.scene2.Pointer;
import app.tween.CameraManager;
import app.ui.poi.PoiController;
import app.ui.render.RenderModeManager;
import app.furniture.ViewFinder;
import app.input.ModelTouchController;
import app.ui.editor.EditorScene;
import app.ui.render.RenderModeManager.RenderMode;
import app.view.overlay.ConfigView;
import app.view.overlay.ScreenDensity;
import app.view.overlay.ScreenView;
import ar.evtelin.ArSession;
import ar.evtelin.Callback;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import shader.defaults.ShaderUtils;
import studio.room.planner.view.gdx.input.TouchHandler;
import studio.room.planner.view.gdx.measure.MeasureManager;
import studio.room.planner.view.gdx.render.post.BackgroundRenderer;
import studio.room.planner.view.gdx.scene.SceneManager;
import studio.room.planner.view.gdx.screen.EngineContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3D scene of the visualization fragment: the application listener its GL view runs. It holds
 * the scene's settings, builds the editor scene when the GL context exists and drives it each frame.
 */
public class Assets implements ApplicationListener {

    /**
     * Density class of the screen; its click precision is the touch tolerance in pixels. Detected in
     * create, DENSITY_ERROR before.
     */
    public static ScreenDensity settings = ScreenDensity.DENSITY_ERROR;

    /**
     * Flags of the current scene (bit 1: scene mode, 2: metrics display, 0x20: screenshot
     * generation, 0x40: furniture picks off).
     */
    public static int flags;

    /**
     * Read by the model renderer when it is built.
     */
    public static boolean ENABLED = true;

    /**
     * Given to RenderModeManager and PoiController when the editor is built; it is fixed for the
     * life of this listener.
     */
    public final RenderMode mode;
    public final ConfigView.Config2 watermarkConfig;
    public final ViewFinder.Config viewFinderConfig;
    public final boolean multimeubleEnabled;
    public final boolean smartphone;

    /** The AR session, set by the fragment once it runs. */
    public ArSession arSession;

    /** The editor screen of the scene, built in create. */
    public EditorScreen editor;

    /** The overlay of the selection's touch controller (its up panel and precision toolbar), built with the editor. */
    public ScreenController toolbar;

    /** The commands sent to the editor screen (through {@link CommandFactory}), run each frame. */
    public CommandQueue commands;

    /** Whether the configurator generates a floor layout. */
    public boolean hasFloorLayout;

    /** Told once the scene has been created. */
    public final List<Callback> visualization3dListeners = new ArrayList<>();

    public Assets(RenderMode mode, int flags, ConfigView.Config2 watermarkConfig, ViewFinder.Config viewFinderConfig,
                  boolean multimeubleEnabled, boolean smartphone) {
        this.mode = mode;
        // flags is static, so building another Assets replaces the flags seen by every scene,
        // including an older one still running.
        Assets.flags = flags;
        this.watermarkConfig = watermarkConfig;
        this.viewFinderConfig = viewFinderConfig;
        this.multimeubleEnabled = multimeubleEnabled;
        this.smartphone = smartphone;
    }

    @Override
    public void create() {
        // Replaces the DENSITY_ERROR default; anything reading settings before the first create
        // still sees that default.
        settings = ScreenDensity.getDensityScreen();
        // The scene's systems are built from the registry's factories.
        ShaderUtils.context = new FactoryRegistry();
        // Fetched before createEditor, which registers this same instance as a render-mode
        // listener. dispose releases it, and a later create fetches it again.
        EditorScene.getInstance();
        // The editor is built only when the field is null. A create with the editor already set
        // re-initialises the existing screen, and toolbar, which only createEditor assigns, keeps
        // the value from that build.
        if (editor == null) {
            editor = createEditor();
        }
        editor.init();
        // the 2D editors' stages (the mask, the lines and the white page): each editor loads its picture into its stage
        editor.lineEditor.init();
        editor.fillEditor.init();
        editor.polygonEditor.init();
        toolbar.init();
        editor.show();
        // Listeners are told after show, on every run of create, and are never removed here.
        for (Callback listener : visualization3dListeners) {
            listener.onResult();
        }
    }

    /**
     * Builds the editor screen on the scene's cameras, with its camera manipulator, selection, camera
     * bounds and screenshot view, and the command queue that the app's {@link CommandFactory} fills.
     */
    private EditorScreen createEditor() {
        // One RenderModeManager per editor, started in this Assets' mode; every listener added
        // below follows its switches.
        RenderModeManager renderState = new RenderModeManager(mode);
        CameraController cameras = new CameraController(renderState);
        // This perspective camera is shared by the engine context, the scene manager, the camera
        // manager and the three placement controllers.
        Pointer.Camera2 camera = cameras.perspectiveCamera;
        // A single InputMultiplexer collects every touch processor of the scene; it becomes Gdx's
        // input processor only at the end of this method.
        InputMultiplexer input = new InputMultiplexer();
        SceneManager sceneManager = new SceneManager(camera);
        // arSession is whatever the fragment set before create, and may still be null here.
        EditorScreen screen = new EditorScreen(new EngineContext(camera), input, sceneManager, arSession, renderState,
                null, null, new TouchHandler(), new LineEditor(input, renderState), new FillEditor(input, renderState),
                new PolygonEditorScreen(input, renderState), new MeasureManager(), new BackgroundRenderer(), true);
        // the editor and its 2D editors follow the render mode: each 2D editor is active in its own mode
        // the scene's background follows the render mode too, and applies each switch's callback
        renderState.addListener(EditorScene.getInstance());
        renderState.addListener(screen);
        renderState.addListener(screen.lineEditor);
        renderState.addListener(screen.fillEditor);
        renderState.addListener(screen.polygonEditor);
        // The POI controller's size comes from ShaderUtils.getCamera cast to ScreenSize and
        // truncated to whole pixels. The cast throws if that object is not a ScreenSize.
        ScreenSize size = (ScreenSize) ShaderUtils.getCamera();
        screen.cameraManager = new CameraManager(camera, screen.scene);
        // One PoiController fills both selectionManager and poiController. Below, it also becomes
        // the tool state, the source of the toolbar's viewport and debugger, and the scene
        // manager's scene.
        screen.selectionManager = screen.poiController =
                new PoiController(screen, cameras, mode, (int) size.getWidth(), (int) size.getHeight());
        // places the loaded models in the scene (nothing built it)
        screen.scene.placer = new MagnetDragController(null, screen.scene, camera);
        // a replaced product's successor is moved to its place through the placer as well
        screen.scene.modelCache.context = screen.scene.placer;
        // the selection drags and turns its objects through the scene's touch controller, with the POI controller as its tool
        ModelTouchController navigator = screen.scene.itemManager.navigator = new ModelTouchController(screen.scene, cameras);
        screen.scene.itemManager.toolState = screen.scene.shadowCache.toolState = screen.poiController;
        // its move, rotate and lift tools on the scene, restricted by the selection's flags; the move tool is the placer
        navigator.viewConfig = screen.scene.itemManager.selection;
        navigator.moveTool = screen.scene.placer;
        navigator.rotateTool = new RotationController(null, screen.scene, camera);
        navigator.liftTool = new SnapToBaseController(null, screen.scene, camera);
        // InputMultiplexer offers each event to its processors in the order they were added and
        // stops at the first that handles it. The navigator therefore sees touches only after any
        // processor added before it.
        input.addProcessor(navigator);
        // its overlay: the up panel and the precision toolbar, on the POI controller's viewport
        toolbar = new ScreenController(input, navigator, cameras, screen.poiController.viewport, screen.poiController.debugger,
                screen.cameraManager);
        // The scene manager gets the camera manager and the selection before enable(). The tween
        // controller is read from the trackball manipulator's animator only after enable().
        sceneManager.camera = screen.cameraManager;
        sceneManager.scene = screen.selectionManager;
        sceneManager.enable();
        sceneManager.tweenController = sceneManager.trackballManipulator.animator;
        // The screenshot view and the screen point at each other: the view is built on the scene
        // manager, and its controller is the screen.
        screen.viewStateHolder = new ScreenView(sceneManager);
        screen.viewStateHolder.controller = screen;
        // A fresh queue for each editor. dispose compares CommandFactory.instance.rootCommand with
        // it to tell whether the global factory still belongs to this scene.
        commands = new CommandQueue();
        new CommandFactory(commands).project = screen;
        // the editor that the commands built outside the scene (the white page's draft photo) are for
        CmdBase.context = screen;
        // the objects moved in the scene move their configurations in the configurator's current state, on the UI thread
        // (TransformationConsumer, which nothing subscribed)
        RxUtils.INSTANCE.toFlowable(screen.scene.history).observeOn(AppController.getAppImplementation().getTimeSource())
                .subscribe(new TransformationConsumer(new TransformationPresenter((ConfiguratorController) AppController.getApiClient())));
        // the products picked in the scene become the configurator's selection, on the UI thread (SelectionHandler, which
        // nothing subscribed)
        RxUtils.INSTANCE.toFlowable(screen.scene.itemManager.snapshot).observeOn(AppController.getAppImplementation().getTimeSource())
                .subscribe(new SelectionHandler<>((ConfiguratorController) AppController.getApiClient()));
        // a tap on the white page's photo detects the page there, on the UI thread (DetectCornersAction, which nothing created)
        WhitePageController whitePage = ((ConfiguratorController) AppController.getApiClient()).getWhitePageController();
        // Each point the polygon editor signals starts a new DetectCornersAction on the white page
        // controller, which is fetched once, here.
        RxUtils.INSTANCE.toFlowable(screen.polygonEditor.pointSignal).observeOn(AppController.getAppImplementation().getTimeSource())
                .subscribe(point -> whitePage.withController(new DetectCornersAction(whitePage, point)));
        // Set last, so Gdx delivers input only once every processor is in the multiplexer.
        Gdx.input.setInputProcessor(input);
        return screen;
    }

    @Override
    public void resize(int width, int height) {
        // editor and toolbar stay null until create builds them, so a resize before that leaves
        // them alone.
        if (editor != null) {
            editor.resize(width, height);
            editor.lineEditor.resize(width, height);
            editor.fillEditor.resize(width, height);
            editor.polygonEditor.resize(width, height);
        }
        if (toolbar != null) toolbar.resize(width, height);
    }

    @Override
    public void render() {
        // Runs every frame, even before the editor exists.
        EditorScene.updateAll();
        // Queued commands run before the editor's update, so their changes show in the same frame.
        if (commands != null) commands.update2();
        if (editor != null) {
            editor.update2();
            // The screenshot view ends the frame: a capture asked for by CmdScreenshot is taken here.
            editor.viewStateHolder.update2();
            editor.viewStateHolder.dispose3();
        }
        // The toolbar runs after the screenshot view, so a capture taken this frame comes before
        // the toolbar's update.
        if (toolbar != null) {
            toolbar.update2();
            toolbar.dispose3();
        }
    }

    @Override
    public void pause() {
        // Pause and resume reach only the editor; the toolbar and the command queue are not told.
        if (editor != null) editor.pause();
    }

    @Override
    public void resume() {
        if (editor != null) editor.resume();
    }

    @Override
    public void dispose() {
        // The commands of a later scene go to that scene's queue, not to this disposed one.
        // The configurator's 3D mode was loaded in this scene: a later scene loads it again.
        if (CommandFactory.instance != null && CommandFactory.instance.rootCommand == commands) {
            CommandFactory.instance = null;
            ((ConfiguratorController) AppController.getApiClient()).getModel().loadState = ConfiguratorModel.ModelLoadState.NOT_LOADED;
        }
        // The main editor is hidden first, then it and its three 2D editors are disposed.
        if (editor != null) {
            editor.hide2();
            editor.dispose3();
            editor.lineEditor.dispose3();
            editor.fillEditor.dispose3();
            editor.polygonEditor.dispose3();
        }
        // Released even when no editor was built, and only after every screen that listens to it
        // is disposed.
        EditorScene.release();
    }
}
