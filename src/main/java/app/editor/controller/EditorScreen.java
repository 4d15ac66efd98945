/*
 * Coordinates the editor for one engine context: the placement scene, snap grid, gesture, measure
 * and touch-pick input, plus the AR tracking controller, with scene events routed to all of them.
 * The constructor builds the scene, grid, gesture controller and measure input and fixes the
 * listener order. init() must then run to create the touch picker, HUD and camera controllers and
 * to append the input processors. Each frame, update2() refreshes references, the placement marker
 * and the active camera behavior, and in AR modes it reacts to tracking-state changes. A
 * render-mode switch arrives as onModeChanged followed by onModeEntered, which resets selection
 * and sets gestures, item picking, crop masks and AR tracking for the new mode.
 */
package app.editor.controller;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import studio.room.engine.core.animation.actions.fade.FadeAction;
import app.collections.InnerArray;
import studio.room.engine.core.ecs.components.ComponentTypes;
import studio.room.engine.core.ecs.components.HudAnchorComponent;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import ar.evtelin.ArEngines;
import ar.evtelin.ArSession;
import ar.evtelin.Callback;
import ar.evtelin.TrackingStates;
import app.ar.tracking.PointCloudControl;
import studio.room.planner.view.gdx.camera.CameraBehavior;
import studio.room.planner.view.gdx.camera.OrbitController;
import studio.room.planner.view.gdx.camera.PanController;
import studio.room.planner.view.gdx.camera.TopViewController;
import studio.room.planner.view.gdx.config.EngineConfig;
import studio.room.planner.view.gdx.gesture.GestureController;
import studio.room.planner.view.gdx.input.HudView;
import app.view.overlay.TouchPicker;
import studio.room.planner.view.gdx.input.TouchArea;
import studio.room.planner.view.gdx.input.TouchHandler;
import studio.room.planner.view.gdx.input.debug.DebugGizmo;
import studio.room.planner.view.gdx.measure.MeasureInput;
import studio.room.planner.view.gdx.measure.MeasureManager;
import studio.room.planner.view.gdx.model.BackgroundPlane;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.cupboard.PoiConfig;
import studio.room.planner.view.gdx.model.marker.PlacementMarker;
import studio.room.planner.view.gdx.render.RenderManager;
import studio.room.planner.view.gdx.render.batch.items.mesh.RenderItem;
import studio.room.planner.view.gdx.render.post.BackgroundRenderer;
import studio.room.planner.view.gdx.render.post.PostProcessor;
import app.pellerix.PelleRix;
import app.pellerix.SnapToBaseController;
import studio.room.planner.view.gdx.scene.SceneManager;
import app.tween.ManipulatorController;
import app.tween.TrackballController;
import app.tween.TweenController;
import studio.room.planner.view.gdx.scene.background.BackgroundConfig;
import studio.room.planner.view.gdx.screen.EngineContext;
import studio.room.planner.view.gdx.screen.ar.AnchorManager;
import app.ar.camera.planes.ArStateController;
import app.ar.camera.planes.PlaneListener;
import app.ui.render.RenderModeListener;
import app.ui.render.RenderModeManager;
import app.furniture.ViewFinder;
import app.render.background.BackgroundCallback;
import app.tween.CameraManager;
import gesture.scene.SceneController;
import app.ui.poi.PoiController;
import app.ui.poi.PoiViewConfig;
import app.view.overlay.AbstractView;
import app.debug.DebugLog;
import app.ui.flip.FlipStyle;
import studio.room.planner.view.gdx.screen.selection.SelectionBehavior;
import app.editor.fill.FillEditor;
import app.editor.line.LineEditor;
import app.editor.view.PolygonEditorScreen;

import java.util.Map;

/**
 * Editor screen that owns the scene, floor grid, gesture and measure input for one engine context,
 * and keeps them in step with render-mode changes and AR tracking. Fields are public and several
 * are nulled by dispose(), so callers that run after disposal must null-check scene, pelleRix,
 * gestureController, measureInput and selectionManager.
 */
public class EditorScreen implements ViewLifecycle, RenderModeListener, Disposable, PlaneListener {
    /** The editor's debug log handle. */
    public static final DebugLog LOG = new DebugLog();
    /**
     * Static switches are process-wide, so every EditorScreen instance reads and writes the same
     * values.
     */
    public static boolean debugWireframe;
    public static boolean debugBounds;
    public static boolean debugOverlay;
    public static TrackballController.Quality defaultQuality = TrackballController.Quality.MEDIUM;
    public static TrackballController.Quality trackballQuality;
    public static boolean alignBehindEnabled;
    public static boolean magnetism;
    public static boolean furnitureAdjustmentEnabled;
    /**
     * Removed from the scene and nulled by dispose().
     */
    public BackgroundPlane backgroundPlane;
    public TouchPicker inputDispatcher;
    /**
     * When set, resize() rebuilds its frame buffer at the new size and dispose() disposes it.
     */
    public PostProcessor postProcessor;
    public DebugGizmo debugGizmo;
    /**
     * Assigned outside this class. Mode entry, gizmo locking, selectObject and toggleToVisible
     * dereference it directly, while the drag handlers test it for null first.
     */
    public PoiController selectionManager;
    public BackgroundConfig viewerBackground;
    public HudView hudOverlay;
    /**
     * Set true by onModeChanged and back to false at the end of onModeEntered, so it marks a mode
     * switch in progress.
     */
    public boolean needsRefresh;
    public final HudView.Config hudConfig;
    public final EngineContext engineContext;
    public final RenderModeManager renderState;
    public final SceneManager sceneManager;
    public final ManipulatorController sceneView;
    public final BackgroundPlane.Factory backgroundPlaneFactory;
    /**
     * Only matters in the viewer render mode, where false turns gestures and item picking off
     * (init, setViewerEnabled, onModeEntered); it also decides whether setMultiSelect acts in that
     * mode.
     */
    public boolean viewerEnabled;
    public final InputMultiplexer inputMultiplexer;
    /**
     * The same PlacementManager instance as placementManager; dispose() nulls this field while
     * placementManager keeps its reference.
     */
    public PlacementManager scene;
    public PelleRix pelleRix;
    public final TouchHandler touchHandler;
    public final Array<RenderItem> renderables;
    public GestureController gestureController;
    public final LineEditor lineEditor;
    public final FillEditor fillEditor;
    public final PolygonEditorScreen polygonEditor;
    public final BackgroundRenderer backgroundRenderer;
    public MeasureInput measureInput;
    public final MeasureManager measureManager;
    /**
     * Filled in a fixed order by the constructor; every scene-event method below notifies the
     * listeners in that order, and dispose() empties the array.
     */
    public final Array<SceneObjectListener> listeners;
    public final ArStateController arController;
    public final RenderModeManager renderModeManager;
    public PlacementManager placementManager;
    public ViewFinder floorObject;
    public ViewFinder.Config cropConfig;
    public CameraManager cameraManager;
    /** Y-up edition frame source: its drag controller keeps the camera pose a capture goes back to. */
    public SceneController arFrameSource;
    public AbstractView viewStateHolder;
    public PoiController poiController;
    public final Array<BackgroundCallback> backgroundCallbacks = new Array<>();
    /** Detail level of the scene, as the environment command last set it. */
    public TweenController.DetailLevel renderSettings;
    /** Debug view of the POI debug state: enabled while a POI is handed to the debug input handler. */
    public final DebugView debugView = new DebugView();
    /** Whether the selection manager last reported objects selected (onSelectionModeChanged). */
    public boolean selectionMode;

    public EditorScreen(EngineContext engineContext, InputMultiplexer inputMultiplexer, SceneManager sceneManager,
            ArSession arSession, RenderModeManager renderState, HudView.Config hudConfig,
            BackgroundPlane.Factory backgroundPlaneFactory, TouchHandler touchHandler, LineEditor lineEditor,
            FillEditor fillEditor, PolygonEditorScreen polygonEditor, MeasureManager measureManager,
            BackgroundRenderer backgroundRenderer, boolean viewerEnabled) {
        this.hudConfig = hudConfig;
        this.engineContext = engineContext;
        this.renderState = renderState;
        // Commands read the same manager under this name.
        this.renderModeManager = renderState;
        this.sceneManager = sceneManager;
        // The scene manager also serves as the manipulator controller view.
        this.sceneView = sceneManager;
        this.backgroundPlaneFactory = backgroundPlaneFactory;
        this.viewerEnabled = viewerEnabled;
        this.inputMultiplexer = inputMultiplexer;
        // The chained assignment makes placementManager and scene one instance, also handed to the
        // snap grid.
        PlacementManager editorScene = placementManager = scene = new PlacementManager(sceneManager);
        // The same grid instance is shared with the scene manager, so disposing it here also
        // leaves sceneManager.pelleRix pointing at a disposed grid.
        sceneManager.pelleRix = pelleRix = new SnapToBaseController(null, editorScene, engineContext.camera);
        this.touchHandler = touchHandler;
        // Back-reference so the touch handler can reach this screen.
        touchHandler.screen = this;
        renderables = new Array<>();
        gestureController = new GestureController(scene, engineContext);
        // The shadow cache needs the engine context to do its work.
        scene.shadowCache.engineContext = engineContext;
        this.lineEditor = lineEditor;
        this.fillEditor = fillEditor;
        this.polygonEditor = polygonEditor;
        this.backgroundRenderer = backgroundRenderer;
        MeasureInput input = measureInput = new MeasureInput(pelleRix, engineContext);
        this.measureManager = measureManager;
        // The measure manager and this screen share one MeasureInput; dispose() disposes it
        // through this screen.
        measureManager.input = input;
        listeners = new Array<>();
        // Notification order is scene, item manager, cursor handler, grid, then gestures.
        listeners.add(scene);
        listeners.add(scene.itemManager);
        listeners.add(scene.cursorHandler);
        listeners.add(pelleRix);
        listeners.add(gestureController);
        // The AR controller is built with this screen and only then given the session.
        arController = new ArStateController(this);
        arController.setSession(arSession);
    }

    @Override
    public void onModeChanged(RenderModeManager.RenderMode from, RenderModeManager.RenderMode to) {
        // Any selection is cleared before a mode switch so no selection state carries into the new
        // mode; needsRefresh stays true until onModeEntered resets it.
        if (scene.itemManager.hasSelection()) {
            scene.itemManager.deselectOthers(SelectionGroup.SELECTION_GROUP_1, null);
        }
        needsRefresh = true;
    }

    @Override
    public void dispose() {
        // Each part is read into a local and used only when non-null, so parts that init() never
        // created, such as the touch picker, are skipped.
        PlacementManager scene = this.scene;
        if (scene != null) {
            scene.dispose();
        }
        PelleRix grid = pelleRix;
        if (grid != null) {
            grid.dispose();
        }
        GestureController gestures = this.gestureController;
        if (gestures != null) {
            gestures.dispose();
        }
        MeasureInput measure = this.measureInput;
        if (measure != null) {
            measure.dispose();
        }
        PoiController selection = selectionManager;
        if (selection != null) {
            // The selection manager itself is not disposed; only its references to scene objects
            // are dropped, so it no longer holds them after the scene is gone.
            selection.selectedObj = null;
            selection.hoveredRoom = null;
            selection.hoveredItem = null;
            selection.dragTarget = null;
        }
        // After this, onDragStarted and onDragEnded find selectionManager and gestureController
        // null and skip the work that needs them.
        this.scene = null;
        pelleRix = null;
        this.gestureController = null;
        this.measureInput = null;
        selectionManager = null;
        renderables.clear();
        listeners.clear();
        TouchPicker dispatcher = inputDispatcher;
        if (dispatcher != null) {
            dispatcher.dispose();
        }
        // DebugGizmo and BackgroundPlane are SimpleObj subtypes, so they are removed from the
        // scene rather than disposed.
        SimpleObj gizmo = debugGizmo;
        if (gizmo != null) {
            gizmo.remove();
        }
        SimpleObj plane = backgroundPlane;
        if (plane != null) {
            plane.remove();
            backgroundPlane = null;
        }
        PostProcessor post = postProcessor;
        if (post != null) {
            post.dispose();
        }
        // Clears the shared registry that update2 refreshes each frame; System.gc only requests a
        // collection.
        Referencer.removeAll();
        System.gc();
    }

    /**
     * Notifies the listeners of a placed object. A FurnitureObj then becomes the AR-tracked
     * object, and its contextual overlay is shown or hidden according to the render mode.
     */
    public void manageContextualVisibility(ComposedObj obj) {
        for (SceneObjectListener listener : listeners) {
            listener.onObjectPlaced(obj);
        }
        boolean isRoom = obj instanceof FurnitureObj;
        if (isRoom) {
            ArStateController ar = this.arController;
            AnchorManager anchors = ar.anchors;
            FurnitureObj room = (FurnitureObj) obj;
            // The room is registered with the anchor tracker and becomes the tracked object before
            // the AR state is recomputed.
            anchors.tracker.track(room);
            ar.trackedObject = obj;
            ar.updateState(false);
            // A crop mask is added only to a visible flooring room with a valid external bounding
            // box, and only in the viewer mode.
            if (obj.getVisibility() && room.type.isFlooring && obj.getExternalModelBB().isValid()
                    && renderState.mode == RenderModeManager.RenderMode.RENDER_MODE_VIEWER) {
                obj.addCropMask(true);
            }
            RenderModeManager.RenderMode mode = renderState.mode;
            if (isRoom) {
                // show or hide the contextual overlays depending on the render mode
                switch (mode.ordinal()) {
                    // Dispatch is on the ordinal. The first render-mode constant shows the
                    // overlay, the next eight hide it, and any later constant throws
                    // GdxRuntimeException.
                    case 0:
                        // A PoiConfig toggles the visibility and selectability of its door layout
                        // together and stops there, even when that layout is null. Other rooms
                        // toggle their main object only when they are flooring.
                        if (obj instanceof PoiConfig) {
                            PoiConfig composite = (PoiConfig) obj;
                            ComposedObj overlay = composite.doorLayout;
                            if (overlay != null) {
                                overlay.show();
                                composite.doorLayout.setSelectable(true);
                            }
                            break;
                        }
                        if (room.type.isFlooring) {
                            room.mainObj.show();
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (obj instanceof PoiConfig) {
                            PoiConfig composite = (PoiConfig) obj;
                            ComposedObj overlay = composite.doorLayout;
                            if (overlay != null) {
                                overlay.hide();
                                composite.doorLayout.setSelectable(false);
                            }
                            break;
                        }
                        if (room.type.isFlooring) {
                            room.mainObj.hide();
                        }
                        break;
                    default:
                        throw new GdxRuntimeException("manageContextualVisibility() : Engine config not implemented");
                }
            }
        }
    }

    /**
     * Locks the selection (picks are ignored) and, when a tween controller exists, its trackball.
     * unlockGizmos() reverses this, and both expect selectionManager to be set.
     */
    public void lockGizmos() {
        selectionManager.view.itemManager.locked = true;
        TweenController tweenController = sceneManager.tweenController;
        if (tweenController != null) {
            tweenController.host.locked = true;
        }
    }

    @Override
    public void update2() {
        // Runs every frame: reference refresh, marker update against the engine context, then the
        // active camera behavior, which is null until init() sets one.
        Referencer.updateAllObjects();
        PlacementManager scene = this.scene;
        EngineContext engineContext = this.engineContext;
        scene.marker.update(engineContext);
        GestureController gestures = this.gestureController;
        if (gestures != null) {
            CameraBehavior behavior = gestures.activeBehavior;
            if (behavior != null) {
                behavior.update();
            }
        }
        ArStateController ar = this.arController;
        // The tracking reaction runs only when the AR controller reports an AR render mode and
        // holds a non-null tracking state.
        if (ar.getRenderMode().isAR) {
            TrackingStates.TrackingStatus state = ar.trackingState;
            if (state != null) {
                TrackingStates.TrackingStatus last = ar.lastTrackingState;
                // changed is true when the state differs from lastTrackingState or no previous
                // state exists. For example, null then TRACKING gives true, while TRACKING then
                // TRACKING gives false and skips every reaction.
                boolean changed = true;
                if (last != null && state == last) {
                    changed = false;
                } else {
                    // react to the new tracking state, depending on the previous one
                    int ordinal = state.ordinal();
                    // The first constant only stops tracking. The second and third stop tracking
                    // when the previous state was null or TRACKING. Any later constant takes no
                    // action but is still recorded below.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                TrackingStates.TrackingStatus previous = ar.lastTrackingState;
                                if (previous == null || previous == TrackingStates.TrackingStatus.TRACKING) {
                                    ar.stopTracking();
                                }
                                // lastTrackingState is updated only after this block, so current
                                // still holds the previous state here.
                                TrackingStates.TrackingStatus current = ar.lastTrackingState;
                                if (current == null || current == TrackingStates.TrackingStatus.SEARCHING) {
                                    ar.setFeaturePointsVisible(false);
                                    ar.updateState(false);
                                    // pendingReset is set on entering an AR mode; it recenters the
                                    // single object once and is then cleared.
                                    if (ar.pendingReset) {
                                        ar.getArScene().centerSingleObject();
                                        ar.pendingReset = false;
                                    }
                                }
                                // The third state also turns point-cloud events off, resets the
                                // point cloud, recomputes the AR state with the bridge-engine
                                // flag, and hides feature points again.
                                boolean bridgeEngine = ar.arEngine == ArEngines.EngineType.BRIDGE_ENGINE;
                                ar.planeEvents.setValue(PointCloudControl.Action.PT_CLOUD_DISABLE);
                                RenderManager.getInstance().resetPointCloud();
                                ar.updateState(bridgeEngine);
                                ar.setFeaturePointsVisible(false);
                            }
                        } else {
                            TrackingStates.TrackingStatus previous = ar.lastTrackingState;
                            if (previous == null || previous == TrackingStates.TrackingStatus.TRACKING) {
                                ar.stopTracking();
                            }
                            ar.setFeaturePointsVisible(false);
                            ar.updateState(false);
                            if (ar.pendingReset) {
                                ar.getArScene().centerSingleObject();
                                ar.pendingReset = false;
                            }
                        }
                    } else {
                        ar.stopTracking();
                    }
                    // Recording the state here makes a following frame with the same state skip
                    // this block.
                    ar.lastTrackingState = ar.trackingState;
                }
                if (changed) {
                    // Any state change clears selection in the AR scene. On the ARKit engine,
                    // arriving at TRACKING also resets the point cloud.
                    if (ar.getArScene().itemManager.hasSelection()) {
                        ar.getArScene().itemManager.deselectOthers(SelectionGroup.SELECTION_GROUP_1, null);
                    }
                    if (ar.trackingState == TrackingStates.TrackingStatus.TRACKING
                            && ar.arEngine == ArEngines.EngineType.ARKIT_ENGINE) {
                        RenderManager.getInstance().resetPointCloud();
                    }
                }
            }
        }
    }

    @Override
    public void onModeEntered(RenderModeManager.RenderMode from, RenderModeManager.RenderMode to) {
        // Runs after onModeChanged. It reapplies visibility for the new mode and clears the
        // dimension and POI display with -1 ids before the mode-specific gesture setup.
        this.scene.applyVisibility(to);
        selectionManager.showDimensions(-1L, false, false);
        selectionManager.selectPoisOfGroup(-1L, -1L, false, false);
        // The viewer follows viewerEnabled. AR modes turn gestures and picking on and strip crop
        // masks. 2D editors and Y-up edition turn both off. Freeze and white-page viewer turn both
        // on. Any other mode leaves them as they were.
        if (to == RenderModeManager.RenderMode.RENDER_MODE_VIEWER) {
            if (!viewerEnabled) {
                gestureController.disable();
                this.scene.itemManager.enabled = false;
            } else {
                gestureController.enable();
                this.scene.itemManager.enabled = true;
            }
            sceneManager.tweenController.renderer.background = viewerBackground;
        } else if (to != RenderModeManager.RenderMode.RENDER_MODE_FREEZE
                && to != RenderModeManager.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
            if (to.isAR) {
                // Makes update2 recenter the single object on the first later tracking change that
                // reaches the second or third tracking state.
                this.arController.pendingReset = true;
                // Disabling and then enabling leaves gestures enabled in AR whatever their prior
                // state.
                gestureController.disable();
                gestureController.enable();
                this.scene.itemManager.enabled = true;
                InnerArray.InnerArrayIterator<FurnitureObj> cursor = new InnerArray.InnerArrayIterator<>(this.scene.placedObjects);
                while (cursor.hasNext()) {
                    FurnitureObj room = cursor.next();
                    // In AR, flooring rooms with a valid external bounding box lose their crop
                    // mask and crop effect; the leaving-AR branch below restores them.
                    if (room.type.isFlooring && room.getExternalModelBB().isValid()) {
                        room.addCropMask(false);
                        room.disableCropEffect();
                    }
                }
            } else if (to.is2DEditor() || to == RenderModeManager.RenderMode.RENDER_MODE_Y_UP_EDITION) {
                gestureController.disable();
                this.scene.itemManager.enabled = false;
            }
        } else {
            gestureController.enable();
            this.scene.itemManager.enabled = true;
        }
        selectionManager.renderMode = to;
        // Leaving AR nulls both tracking states, so the next AR session's first state counts as a
        // change in update2. It also turns point-cloud events off, returns all placed rooms to the
        // anchor tracker, restores crop effects and masks, applies a FadeAction of 0 and shows the
        // floor.
        if (from.isAR) {
            ArStateController ar = this.arController;
            InnerArray<FurnitureObj> rooms = this.scene.placedObjects;
            ar.trackingState = null;
            ar.lastTrackingState = null;
            ar.setMode((short) 1);
            ar.planeEvents.setValue(PointCloudControl.Action.PT_CLOUD_DISABLE);
            RenderManager.getInstance().resetPointCloud();
            ar.anchors.tracker.trackAll(rooms);
            InnerArray.InnerArrayIterator<FurnitureObj> cursor = new InnerArray.InnerArrayIterator<>(this.scene.placedObjects);
            while (cursor.hasNext()) {
                FurnitureObj room = cursor.next();
                if (room.type.isFlooring && room.isARoom()) {
                    room.enableCropEffect();
                }
            }
            this.scene.apply(new FadeAction(0.0F));
            sceneManager.setFloorVisible(true);
            InnerArray.InnerArrayIterator<FurnitureObj> maskCursor = new InnerArray.InnerArrayIterator<>(this.scene.placedObjects);
            while (maskCursor.hasNext()) {
                FurnitureObj room = maskCursor.next();
                if (room.type.isFlooring && room.getExternalModelBB().isValid()) {
                    room.addCropMask(true);
                }
            }
        }
        // The freeze background texture is cleared on leaving the freeze modes.
        // setFrozenPhoto() returns false in other modes, so it must run after the mode has
        // switched.
        if (to != RenderModeManager.RenderMode.RENDER_MODE_FREEZE
                && to != RenderModeManager.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
            setFrozenPhoto(null);
        }
        needsRefresh = false;
    }

    @Override
    public void init() {
        (inputDispatcher = new TouchPicker(renderState, this)).addSelectionListener(this.scene.gridHelper);
        inputDispatcher.addSelectionListener(this.scene.cursorHandler);
        inputDispatcher.addSelectionListener(this.scene.shadowCache);
        inputDispatcher.addSelectionListener(this.scene.itemManager);
        inputDispatcher.addSelectionListener(this.scene.flagHandler);
        // Bit 2 of debugFlags creates the debug gizmo, and the gizmo joins the input only when
        // bits 2 and 4 are both set. For example, flags 2 creates it without input, 6 adds it, and
        // 4 does neither.
        if ((EngineConfig.debugFlags & 2) == 2) {
            DebugGizmo gizmo = debugGizmo = new DebugGizmo(null, cropConfig);
            if ((EngineConfig.debugFlags & 6) == 6) {
                inputMultiplexer.addProcessor(gizmo);
            }
        }
        HudView.Config hudConfig = this.hudConfig;
        if (hudConfig != null) {
            // Without a HUD config, hudOverlay stays null and the touch handler receives null.
            hudOverlay = new HudView(null, hudConfig);
        }
        touchHandler.hud = hudOverlay;
        // The three camera controllers share the scene and the engine camera. Orbit is both the
        // scene's main controller and the starting active behavior that update2 drives.
        OrbitController orbitController = new OrbitController(null, this.scene, engineContext.camera);
        PanController panController = new PanController(null, this.scene, engineContext.camera);
        TopViewController topViewController = new TopViewController(null, this.scene, engineContext.camera);
        GestureController gestures = this.gestureController;
        gestures.orbitController = orbitController;
        gestures.panController = panController;
        gestures.topViewController = topViewController;
        PlacementManager scene = this.scene;
        scene.mainController = orbitController;
        gestures.activeBehavior = orbitController;
        // Same rule as setViewerEnabled: only a disabled viewer in viewer mode turns gestures and
        // item picking off.
        if (!viewerEnabled && renderState.mode == RenderModeManager.RenderMode.RENDER_MODE_VIEWER) {
            gestures.disable();
            this.scene.itemManager.enabled = false;
        } else {
            gestures.enable();
            this.scene.itemManager.enabled = true;
        }
        // InputMultiplexer offers each event to processors in the order added and stops at the
        // first that handles it. The POI debugger therefore precedes gestures, measure input and
        // the touch picker, and selectionManager must be set before init() when debugInput is on.
        if (EngineConfig.debugInput) {
            inputMultiplexer.addProcessor(selectionManager.debugger);
        }
        inputMultiplexer.addProcessor(this.gestureController);
        inputMultiplexer.addProcessor(measureInput);
        inputMultiplexer.addProcessor(inputDispatcher);
    }

    /**
     * true reapplies visibility for the current mode and re-shows the POIs of the selected
     * object's root group. false hides every object in the scene's composedObjects.
     */
    public void toggleToVisible(boolean visible) {
        if (visible) {
            scene.applyVisibility(renderState.mode);
            PoiController selection = selectionManager;
            FurnitureObj selected = selection.selectedObj;
            if (selected != null && selection.isSelectable2(selected)) {
                long rootId = selection.selectedObj.getRootParent().id;
                FurnitureObj current = selection.selectedObj;
                // The item id is passed only for a GroupObj selection and -1 otherwise. For
                // example, a GroupObj with id 7 under root 3 gives (3, 7), and a plain object
                // under root 3 gives (3, -1).
                selection.selectPoisOfGroup(rootId, current instanceof GroupObj ? current.id : -1L, true, false);
                selection.visibleSubject.setValue(Boolean.TRUE);
            }
        } else {
            InnerArray<BasicObj> helperObjects = scene.composedObjects;
            InnerArray.InnerArrayIterator<BasicObj> cursor = new InnerArray.InnerArrayIterator<>(helperObjects);
            while (cursor.hasNext()) {
                cursor.next().hide();
            }
        }
    }

    /**
     * Applies the same gesture and picking rule as init(), so it can be called at any time to
     * re-evaluate the viewer mode.
     */
    public void setViewerEnabled(boolean viewerEnabled) {
        this.viewerEnabled = viewerEnabled;
        if (!viewerEnabled && renderState.mode == RenderModeManager.RenderMode.RENDER_MODE_VIEWER) {
            gestureController.disable();
            scene.itemManager.enabled = false;
        } else {
            gestureController.enable();
            scene.itemManager.enabled = true;
        }
    }

    /**
     * POIs of the selected items are hidden for the drag, and onDragEnded shows them again.
     */
    public void onDragStarted(TouchHandler.Event event) {
        if (selectionManager != null) {
            InnerArray<FurnitureObj> selectedRooms = this.scene.itemManager.selection.items;
            InnerArray.InnerArrayIterator<FurnitureObj> cursor = new InnerArray.InnerArrayIterator<>(selectedRooms);
            while (cursor.hasNext()) {
                FurnitureObj room = cursor.next();
                selectionManager.setPoisVisible(room, false);
            }
        }
        GestureController gestures = this.gestureController;
        if (gestures != null && gestures.enabled) {
            // Only enabled gestures are paused; onDragEnded resumes them once no drag or rotation
            // remains.
            gestures.pause(false);
        }
        // With showMarker, the marker moves to the touch position and attaches to the first placed
        // object, so placedObjects must not be empty. autoHidden is cleared here and set again
        // when onDragEnded hides the marker.
        if (event.showMarker) {
            this.scene.marker.setPosition(event.position);
            PlacementManager scene = this.scene;
            scene.marker.attachTo(scene.placedObjects.get(0));
            PlacementMarker marker = this.scene.marker;
            marker.autoHidden = false;
            if (!marker.getVisibility()) {
                this.scene.marker.show();
            }
        }
    }

    /**
     * Listeners hear of the item first; the item then gets the crop effect when its root parent is
     * a crop flooring object.
     */
    public void addItem(GroupObj item) {
        for (SceneObjectListener listener : listeners) {
            listener.onObjectAdded(item);
        }
        if (item.getRootParent().isCrop() && item.getRootParent().type.isFlooring) {
            item.enableCropEffect();
        }
    }

    /**
     * Forwards the update, including the moved flag, to each listener in constructor order.
     */
    public void updateItem(FurnitureObj room, GroupObj item, boolean moved) {
        for (SceneObjectListener listener : listeners) {
            listener.onObjectUpdated(room, item, moved);
        }
    }

    @Override
    public void resize(int width, int height) {
        // The post-processing frame buffer is disposed and rebuilt at the new size (RGBA8888 with
        // a depth buffer) with linear filtering, and the batch projection and full-screen quad are
        // set to width x height. For example, 1080x1920 gives an orthographic view from (0,0) to
        // (1080,1920).
        PostProcessor post = postProcessor;
        if (post != null) {
            post.frameBuffer.dispose();
            GLTexture colorBufferTexture = (post.frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true))
                    .getColorBufferTexture();
            Texture.TextureFilter filter = Texture.TextureFilter.Linear;
            colorBufferTexture.setFilter(filter, filter);
            Matrix4 projectionMatrix = post.batch.getProjectionMatrix();
            float screenWidth = width;
            float screenHeight = height;
            projectionMatrix.setToOrtho2D(0.0F, 0.0F, screenWidth, screenHeight);
            BackgroundRenderer.setQuad(post.quad, 0.0F, 0.0F, screenWidth, screenHeight, 0.0F);
        }
        HudView hud = hudOverlay;
        if (hud != null) {
            float screenWidth = width;
            HudAnchorComponent component = (HudAnchorComponent) hud.getComponent(ComponentTypes.HUD_ANCHOR);
            if (component != null) {
                // keep the HUD anchored to the top right corner
                component.setPosition(screenWidth - component.getBounds().width - 5.0F, 5.0F);
            }
        }
        // TouchArea.bounds is static, so the most recently resized screen sets it for every user.
        TouchArea.bounds.set(0.0F, 0.0F, width, height);
    }

    /**
     * Hands the whole room-to-items map to each listener in one call.
     */
    public void updateItems(Map<FurnitureObj, InnerArray<GroupObj>> itemsByRoom) {
        for (SceneObjectListener listener : listeners) {
            listener.onObjectsLoaded(itemsByRoom);
        }
    }

    /**
     * The crop mask is dropped before listeners see the removal. Enabled gestures then refresh,
     * and once the last placed object is gone the AR controller loses its tracked object and
     * refreshes with the empty list.
     */
    public void onObjectRemoved(ComposedObj obj) {
        if (obj.isCrop()) {
            obj.addCropMask(false);
        }
        for (SceneObjectListener listener : listeners) {
            listener.onObjectRemoved(obj);
        }
        GestureController gestures = this.gestureController;
        if (gestures.enabled) {
            gestures.refresh();
        }
        ArStateController ar = this.arController;
        InnerArray<FurnitureObj> rooms = scene.placedObjects;
        if (rooms.isEmpty()) {
            ar.trackedObject = null;
            ar.refresh(false, rooms);
        }
    }

    public void onDragEnded(TouchHandler.Event event) {
        if (selectionManager != null) {
            InnerArray<FurnitureObj> selectedRooms = scene.itemManager.selection.items;
            InnerArray.InnerArrayIterator<FurnitureObj> cursor = new InnerArray.InnerArrayIterator<>(selectedRooms);
            while (cursor.hasNext()) {
                FurnitureObj room = cursor.next();
                selectionManager.setPoisVisible(room, true);
            }
        }
        GestureController gestures = this.gestureController;
        // Gestures resume only when the item navigator is neither dragging nor rotating, so a drag
        // that ends during a rotation leaves them paused.
        if (gestures != null && gestures.enabled && !scene.itemManager.navigator.isDragging() && !scene.itemManager.navigator.isRotating()) {
            this.gestureController.resume();
        }
        // The marker is hidden and flagged autoHidden only when it is shown and no rotation is in
        // progress.
        if (event.showMarker && !scene.itemManager.navigator.isRotating() && scene.marker.getVisibility()) {
            scene.marker.hide();
            scene.marker.autoHidden = true;
        }
    }

    /**
     * Unlocks selection picks and, when a tween controller exists, its trackball.
     */
    public void unlockGizmos() {
        selectionManager.view.itemManager.locked = false;
        TweenController tweenController = sceneManager.tweenController;
        if (tweenController != null) {
            tweenController.host.locked = false;
        }
    }

    /**
     * The overlay view (capture or screen view) is shown: when its state names a label style, the
     * scene's dimension cursor takes it.
     */
    public void onStateChange(AbstractView.ViewState state) {
        if (state.hasBounds) {
            scene.cursor.setStyle(state.mode);
        }
    }

    /**
     * The overlay view is hidden again: a dimension cursor restyled by onStateChange goes back to
     * the scene's default style.
     */
    public void onCommitState(AbstractView.ViewState state) {
        if (state.hasBounds) {
            scene.cursor.setStyle(FlipStyle.PRESET_MONTSERRAT);
        }
    }

    /** The selection manager selected (true) or cleared (false) the shown objects: the screen keeps the mode. */
    public void onSelectionModeChanged(boolean selected) {
        selectionMode = selected;
    }

    public void selectObject(long roomId, long itemId, boolean focusCamera, boolean append, PoiViewConfig behavior) {
        PoiController selection = selectionManager;
        FurnitureObj room = scene.findObjectById(roomId);
        // poiConfig becomes behavior when one is given, otherwise the room's label style when
        // roomId finds a room, otherwise null. For example, a null behavior with an unknown roomId
        // leaves poiConfig null.
        selection.poiConfig = behavior == null && room != null ? room.config.labelStyle : behavior;
        selectionManager.selectPoisOfGroup(roomId, itemId, focusCamera, append);
    }

    /**
     * The mask drawn over the frozen photo (LoadMaskCommand; null: none): nothing draws it, so it is not kept.
     * As the photo, it is taken only in the freeze and white-page viewer modes; elsewhere the call returns false.
     */
    public boolean setFrozenTexture(Pixmap mask) {
        return showsFrozenPhoto();
    }

    /** Only the freeze and white-page viewer modes show a frozen photo (and take its mask). */
    private boolean showsFrozenPhoto() {
        RenderModeManager.RenderMode mode = renderState.mode;
        return mode == RenderModeManager.RenderMode.RENDER_MODE_FREEZE
                || mode == RenderModeManager.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER;
    }

    /**
     * The photo shown as background: only the freeze and white-page viewer modes accept one. Elsewhere the call
     * returns false and changes nothing. The previous texture is disposed before it is replaced or cleared.
     */
    public boolean setFrozenPhoto(Pixmap pixmap) {
        if (!showsFrozenPhoto()) {
            return false;
        }
        if (backgroundRenderer.texture != null) {
            backgroundRenderer.texture.dispose();
        }
        if (pixmap != null) {
            Texture texture = new Texture(pixmap);
            backgroundRenderer.texture = texture;
            Texture.TextureFilter filter = Texture.TextureFilter.Linear;
            texture.setFilter(filter, filter);
        } else {
            backgroundRenderer.texture = null;
        }
        return true;
    }

    public void setMultiSelect(boolean multiSelect) {
        if (multiSelect) {
            RenderModeManager.RenderMode mode;
            // Both branches act only in the interactive modes: viewer with viewerEnabled, AR,
            // corner pointer, freeze and white-page viewer. In any other mode, only the flag at
            // the end changes.
            if (viewerEnabled && renderState.mode == RenderModeManager.RenderMode.RENDER_MODE_VIEWER
                    || (mode = renderState.mode) == RenderModeManager.RenderMode.RENDER_MODE_AR
                    || mode == RenderModeManager.RenderMode.RENDER_MODE_CORNER_POINTER
                    || mode == RenderModeManager.RenderMode.RENDER_MODE_FREEZE
                    || mode == RenderModeManager.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
                GestureController gestures = this.gestureController;
                if (gestures.enabled) {
                    // Turning multi-select on pauses enabled gestures and makes the scene manager
                    // non-interactive.
                    gestures.pause(true);
                    SceneManager sceneManager = this.sceneManager;
                    if (sceneManager != null) {
                        sceneManager.setInteractive(false);
                    }
                }
            }
        } else {
            RenderModeManager.RenderMode mode;
            if (viewerEnabled && renderState.mode == RenderModeManager.RenderMode.RENDER_MODE_VIEWER
                    || (mode = renderState.mode) == RenderModeManager.RenderMode.RENDER_MODE_AR
                    || mode == RenderModeManager.RenderMode.RENDER_MODE_CORNER_POINTER
                    || mode == RenderModeManager.RenderMode.RENDER_MODE_FREEZE
                    || mode == RenderModeManager.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
                GestureController gestures = this.gestureController;
                // Turning it off acts only if gestures are enabled, multi-select was on and items
                // are selected. Each selected item is then put back in selection group 1, gestures
                // resume and the scene manager becomes interactive again.
                if (gestures.enabled && gestures.multiSelect && scene.itemManager.hasSelection()) {
                    InnerArray<FurnitureObj> multiSelection = scene.itemManager.selection.items;
                    InnerArray.InnerArrayIterator<FurnitureObj> cursor = new InnerArray.InnerArrayIterator<>(multiSelection);
                    while (cursor.hasNext()) {
                        cursor.next().select(SelectionGroup.SELECTION_GROUP_1);
                    }
                    this.gestureController.resume();
                    SceneManager sceneManager = this.sceneManager;
                    if (sceneManager != null) {
                        sceneManager.setInteractive(true);
                    }
                }
            }
        }
        // The flag is written last, so the off branch above tests the previous value.
        this.gestureController.multiSelect = multiSelect;
    }

    /**
     * These lifecycle hooks do no work on this screen; dispose3 is the only one that acts, by
     * forwarding to dispose().
     */
    @Override
    public void pause() {}

    @Override
    public void setEnabled(boolean hidden) {}

    @Override
    public void clear() {}

    @Override
    public void dispose3() {
        dispose();
    }

    @Override
    public void resume() {}

    @Override
    public void hide2() {}

    @Override
    public void show() {}

    /**
     * Plane-detection callbacks are accepted and ignored.
     */
    public void onPlaneDetected() {}

    public void onPlanesCleared() {}

    /**
     * The context-carrying mode change is ignored; onModeChanged and onModeEntered handle mode
     * switches.
     */
    @Override
    public void onModeChangedWithContext(RenderModeManager.RenderMode from, RenderModeManager.RenderMode to, Callback callback) {}

    /** The POI debug view: PoiController enables it while a debug POI is chosen. */
    public static class DebugView {
        public boolean enabled;

        public void enable() {
            enabled = true;
        }

        public void disable() {
            enabled = false;
        }
    }
}
