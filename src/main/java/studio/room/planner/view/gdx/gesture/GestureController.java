/*
 * Counts fingers across down, drag and up events and follows one tracked finger whose movement
 * drives the camera. With two or more fingers down the pan controller gets the drag. Otherwise the
 * top-view controller gets it when the camera looks almost straight down, and the orbit controller
 * in every other case. The three controllers are public fields that may be null, and a missing one
 * lets that gesture pass through. touchDown never consumes an event, and a drag consumes one only
 * when a controller took it. enabled and paused together gate every gesture.
 */
package studio.room.planner.view.gdx.gesture;

import app.collections.InnerArray;
import app.editor.controller.PlacementManager;
import app.editor.controller.SceneObjectListener;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.rx.PublishSubject;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import studio.room.planner.view.gdx.camera.CameraBehavior;
import studio.room.planner.view.gdx.camera.OrbitController;
import studio.room.planner.view.gdx.camera.PanController;
import studio.room.planner.view.gdx.camera.TopViewController;
import studio.room.planner.view.gdx.screen.EngineContext;

import java.util.Map;

/**
 * Camera gestures of the editor screen: one finger turns around the scene (or slides over the floor
 * when the camera looks straight down), two fingers slide the camera. The behaviour that moved last
 * stays active so that the editor screen can let it glide to a stop each frame. A tap that hits no
 * object is reported through emptyClick.
 */
public class GestureController extends InputAdapter implements SceneObjectListener, Disposable {

    /** A finger that moves less than this, in pixels, between down and up makes a tap. */
    public static final float TAP_SLOP = 10f;

    /**
     * Taps on no object.
     */
    public static class EmptyClick {
        /** Emits true for each tap that hits no object of the scene. */
        public final PublishSubject<Boolean> status = new PublishSubject<>();
    }

    public final PlacementManager scene;
    public final EngineContext engineContext;
    public OrbitController orbitController;
    public PanController panController;
    public TopViewController topViewController;
    /** Behaviour the last gesture drove; the screen updates it each frame. */
    public CameraBehavior activeBehavior;
    public boolean enabled;
    public boolean paused;
    public boolean multiSelect;
    public final EmptyClick emptyClick = new EmptyClick();

    /**
     * Fingers currently down as counted here. It never goes below zero, and disable and
     * touchCancelled reset it.
     */
    private int pointers;
    private float lastX, lastY, downX, downY;
    /**
     * True from the first finger down until it is cleared by a second finger, a move past the
     * slop, a cancel or the tap itself.
     */
    private boolean tapCandidate;
    /** Finger whose movement drives the camera, or -1 until one of the fingers still down moves. */
    private int trackedPointer = -1;

    public GestureController(PlacementManager scene, EngineContext engineContext) {
        this.scene = scene;
        this.engineContext = engineContext;
    }

    public void enable() {
        enabled = true;
        paused = false;
    }

    public void disable() {
        enabled = false;
        activeBehavior = null;
        // Clearing the count forgets fingers that are still down. Their later touchUp is absorbed
        // by the guard at zero.
        pointers = 0;
    }

    /**
     * Stops taking camera gestures until resume(). With keepMotion the camera finishes its current
     * glide, otherwise it stops at once.
     */
    public void pause(boolean keepMotion) {
        paused = true;
        if (!keepMotion) {
            // Dropping activeBehavior is what stops the glide, since the screen only updates the
            // behaviour stored here.
            activeBehavior = null;
        }
    }

    public void resume() {
        paused = false;
    }

    /**
     * The scene's objects changed: any glide toward the old layout stops.
     */
    public void refresh() {
        activeBehavior = null;
    }

    private boolean isActive() {
        return enabled && !paused;
    }

    private boolean isTopView() {
        // For a unit direction, a y below -0.99 means the view is within about 8 degrees of
        // straight down.
        return engineContext.camera.getDirection().y < -0.99f;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (!isActive()) {
            return false;
        }
        pointers++;
        // Only the first finger sets the tap origin and the drag origin; any further finger
        // cancels the tap.
        if (pointers == 1) {
            trackedPointer = pointer;
            lastX = screenX;
            lastY = screenY;
            downX = screenX;
            downY = screenY;
            tapCandidate = true;
        } else {
            tapCandidate = false;
        }
        // the touch also goes on to the pickers and tools
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!isActive() || pointers == 0) {
            return false;
        }
        // While a tap is still possible, moves within 10 px of the down point on both axes are
        // ignored so that a shaky tap still counts. After that, the first delta covers the whole
        // distance from the down point.
        if (tapCandidate && Math.abs(screenX - downX) <= TAP_SLOP && Math.abs(screenY - downY) <= TAP_SLOP) {
            return false;
        }
        tapCandidate = false;
        // Events from a finger other than the tracked one are dropped, but they are reported as
        // consumed while a pan is possible. When the tracked finger has lifted, the next finger
        // that moves takes over. Its first event only resets the origin, so the controller
        // receives a zero delta.
        if (pointer != trackedPointer) {
            if (trackedPointer != -1) {
                return pointers >= 2 && panController != null;
            }
            trackedPointer = pointer;
            lastX = screenX;
            lastY = screenY;
        }
        float deltaX = screenX - lastX;
        float deltaY = screenY - lastY;
        lastX = screenX;
        lastY = screenY;
        if (pointers >= 2) {
            if (panController == null) {
                return false;
            }
            panController.drag(deltaX, deltaY);
            activeBehavior = panController;
        } else if (isTopView() && topViewController != null) {
            topViewController.drag(deltaX, deltaY);
            activeBehavior = topViewController;
        } else if (orbitController != null) {
            orbitController.drag(deltaX, deltaY);
            activeBehavior = orbitController;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The count is decremented even while inactive, and it never drops below zero.
        if (pointers > 0) {
            pointers--;
        }
        if (pointer == trackedPointer) {
            trackedPointer = -1;
        }
        // A tap is reported only when the controller is active, the last finger has lifted and no
        // finger ever left the slop.
        if (!isActive() || !tapCandidate || pointers != 0) {
            return false;
        }
        tapCandidate = false;
        // The object is picked at the lift point. Only a miss emits true; a hit emits nothing, and
        // the event is never consumed.
        Referencer.Ticket ticket = Referencer.getInstance().pickObj(screenX, screenY, true);
        if (ticket.object() == null) {
            emptyClick.status.emit(true);
        }
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // Forgets every finger at once. activeBehavior is kept, so a glide in progress goes on.
        pointers = 0;
        tapCandidate = false;
        trackedPointer = -1;
        return false;
    }

    // The camera gestures do not depend on the objects: only a removal stops a glide, which the
    // screen does through refresh().
    @Override
    public void onObjectAdded(GroupObj group) {
    }

    @Override
    public void onObjectUpdated(FurnitureObj newIncoming, GroupObj oldAlreadyPlaced, boolean skipKey) {
    }

    @Override
    public void onObjectRemoved(ComposedObj group) {
    }

    @Override
    public void onObjectsLoaded(Map<FurnitureObj, InnerArray<GroupObj>> mapped) {
    }

    @Override
    public void onObjectPlaced(ComposedObj piece) {
    }

    @Override
    public void dispose() {
        // disable stops gestures and clears the behaviour before the emptyClick subject is
        // disposed.
        disable();
        emptyClick.status.dispose();
    }
}
