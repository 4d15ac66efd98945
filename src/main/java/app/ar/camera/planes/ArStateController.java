/*
 * Tracks AR session and tracking status for an editor screen and turns them into a short mode
 * published on stateSubject: 1 is the starting mode, 0 shows the floor view finder, and 2 is used
 * when a tracked object is flooring or planes are shown over placed objects. updateState picks the
 * mode from trackingState, active and trackedObject; setMode applies the change to the floor
 * object; refreshTracking then hides or shows the content from the same state. The host must be an
 * EditorScreen, since every access casts it.
 */
package app.ar.camera.planes;

import app.ar.ArController;
import ar.evtelin.AppMode;
import ar.evtelin.ArEngines;
import ar.evtelin.ArSession;
import app.ar.tracking.PointCloudControl;
import ar.evtelin.TrackingStates;
import app.editor.controller.EditorScreen;
import app.editor.controller.FocusSelectionListener;
import app.editor.controller.PlacementManager;
import app.furniture.FurnitureObj;
import app.furniture.TouchableObj;
import app.furniture.ViewFinder;
import app.rx.BehaviorSubject;
import app.ui.editor.EditorScene;
import app.ui.render.RenderModeManager;
import studio.room.planner.view.gdx.screen.ar.AnchorManager;
import app.view.overlay.PhysicsMode;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import java.util.Objects;

public class ArStateController {
	public final PlaneListener host;
	public static final AppMode DEFAULT_HANDLER = AppMode.NONE;
	// Controlling plane-finding events
	public final BehaviorSubject<PointCloudControl.Action> planeEvents = new BehaviorSubject<>(PointCloudControl.Action.PT_CLOUD_DISABLE);
	public final BehaviorSubject<Short> stateSubject = new BehaviorSubject<>((short) 1);
	public TrackingStates trackingData;
	public TrackingStates.TrackingStatus trackingState;
	public TrackingStates.TrackingStatus lastTrackingState;
	public ArEngines.EngineType arEngine;
	public boolean active;
	public boolean pendingReset;
	public BasicObj trackedObject;
	public final PlaneRouter planeRouter;
	public short mode = 1;
	// Scene objects kept anchored to the real world while tracking
	public final AnchorManager anchors = new AnchorManager();

	/**
	 * PlaneRouter starts with no delegate, so setHandlerType must run before any crop call such as
	 * the one in refresh.
	 */
	public ArStateController(PlaneListener host) {
		this.host = host;
		this.planeRouter = new PlaneRouter();
		// Start with the default plane handler
		this.planeRouter.setHandlerType(DEFAULT_HANDLER, ((EditorScreen)host).placementManager.placedObjects);
	}

	public final RenderModeManager.RenderMode getRenderMode() {
		return ((EditorScreen)this.host).renderState.mode;
	}

	public final boolean isTracking() {
		return this.trackingState == TrackingStates.TrackingStatus.TRACKING;
	}

	public final void setSession(ArSession session) {
		if (session != null) {
			this.trackingData = session.getTrackingStates();
			// requireNonNull throws if the session's engines are missing; a null session clears
			// trackingData and active but keeps the last arEngine.
			Objects.requireNonNull((ArController) session.getEngines());
			// The engine type is fixed to ARCore
			ArEngines.EngineType engine = ArEngines.EngineType.ARCORE_ENGINE;
			// The engine is a constant here, so active is always true for any non-null session.
			this.active = engine == ArEngines.EngineType.ARCORE_ENGINE
					|| engine == ArEngines.EngineType.ARKIT_ENGINE
					|| engine == ArEngines.EngineType.BRIDGE_ENGINE;
			this.arEngine = engine;
		} else {
			this.trackingData = null;
			this.active = false;
		}
	}

	/**
	 * Turns the AR handling on or off (the loader turns it back on once its objects are placed).
	 */
	public final void setEnabled(boolean enabled) {
		this.active = enabled;
	}

	public final void refresh(boolean reset, Iterable<? extends FurnitureObj> obj) {
		// Crops are cleared on the given objects in every render mode, before the mode check.
		this.planeRouter.delegate.clearCrop(obj);
		int ordinal = this.getRenderMode().ordinal();
		// Render mode ordinal 1 drives the AR state update; ordinal 3 only refreshes the scene.
		// When AR is off, a reset is remembered in pendingReset.
		if (ordinal != 1) {
			if (ordinal == 3) {
				this.getArScene().centerSingleObject();
			}
		} else if (this.active) {
			if (reset) {
				this.lastTrackingState = null;
			}
			this.updateState(false);
		} else if (reset) {
			this.pendingReset = true;
		}
	}

	public final PlacementManager getArScene() {
		return ((EditorScreen)this.host).placementManager;
	}

	public final void setMode(short mode) {
		if (this.mode == mode) {
			return;
		}
		// Only a move into or out of mode 0 touches the floor object; moves between 1 and 2 just
		// publish the new value.
		boolean shouldEngage = this.mode == 0;
		this.mode = mode;
		boolean gameState = (this.mode == 0);
		if (shouldEngage != gameState) {
			EditorScreen controller = ((EditorScreen)this.host);
			// The view finder is built once, on the first entry into mode 0, and in moving pointer
			// mode is inserted at index 0 so it gets input ahead of processors already registered.
			if (controller.floorObject == null && gameState) {
				(controller.floorObject = new ViewFinder(null, controller.cropConfig, controller.engineContext.camera)).setPhysicMode(PhysicsMode.NO_PHYSIC);
				controller.floorObject.setPhysicalSupport(false);
				if (controller.cropConfig.mode == ViewFinder.Mode.VIEW_FINDER_MOVING_POINTER) {
					controller.inputMultiplexer.addProcessor(0, controller.floorObject);
				}
			}
			if (gameState) {
				controller.floorObject.show();
				TouchableObj touchable = controller.floorObject;
				FocusSelectionListener listener = new FocusSelectionListener(controller.arController);
				// An existing listener is kept; listening is switched on either way.
				if (touchable.listener == null) {
					touchable.listener = listener;
				}
				touchable.listening = true;
			}
			else {
				SimpleObj floorObject = controller.floorObject;
				if (floorObject != null) {
					floorObject.hide();
				}
			}
		}
		this.stateSubject.setValue(this.mode);
	}

	/**
	 * Tracking is lost: the content is hidden until tracking comes back.
	 */
	public final void stopTracking() {
		this.refreshTracking(false);
	}

	/**
	 * The AR feature points are the point cloud: showing them enables it.
	 */
	public final void setFeaturePointsVisible(boolean visible) {
		this.planeEvents.setValue(visible ? PointCloudControl.Action.PT_CLOUD_ENABLE : PointCloudControl.Action.PT_CLOUD_DISABLE);
	}

	public final void onResume() {
		if (this.active) {
			EditorScene.getConfig().clear();
			this.planeEvents.setValue(PointCloudControl.Action.PT_CLOUD_ENABLE);
		}
		// Mode is updated before visibility, since refreshTracking reads mode.
		this.updateState(false);
		this.refreshTracking(false);
	}

	public final void refreshTracking(boolean dark) {
		RenderModeManager.RenderMode m = this.getRenderMode();
		boolean tracking;
		// Outside AR the content counts as tracked; with AR active it also needs mode 2 and a
		// tracked object, so tracking while in mode 0 still hides it.
		if (m.isAR) {
			if (!this.active) {
				tracking = this.isTracking();
			}
			else {
				tracking = this.isTracking() && this.mode == 2 && this.trackedObject != null;
			}
		}
		else {
			tracking = true;
		}
		if (tracking) {
			// dark only stops the content being shown; hiding still happens.
			if (!dark) {
				((EditorScreen)this.host).toggleToVisible(true);
			}
		}
		else {
			((EditorScreen)this.host).toggleToVisible(false);
		}
	}

	public final void updateState(boolean showPlanes) {
		if (!this.getRenderMode().isAR) {
			return;
		}

		BasicObj trackedObject = this.trackedObject;
		// A flooring object forces mode 2 whatever the tracking state.
		if (trackedObject != null && trackedObject instanceof FurnitureObj && ((FurnitureObj) trackedObject).type.isFlooring) {
			this.setMode((short) 2);
			return;
		}
		boolean pastTracking = this.mode == 2;
		// Being in mode 2 acts like a request to show planes, so while active ready is false and
		// mode 2 can only stay at 2 or fall to 1 here; when inactive, ready depends only on
		// trackingState being INITIALIZING.
		showPlanes |= pastTracking;
		boolean ready = this.active
				? this.isTracking() && !showPlanes
				: this.trackingState == TrackingStates.TrackingStatus.INITIALIZING;
		// Example: active, tracking, mode 1, showPlanes false and a tracked object give mode 0;
		// with no tracked object but placed objects and showPlanes true, the result is mode 2.
		if (trackedObject != null && ready) {
			this.setMode((short) 0);
		} else if (showPlanes && this.getArScene().hasObjects() && this.isTracking()) {
			this.setMode((short) 2);
		}
		else {
			this.setMode((short) 1);
		}
	}
}
