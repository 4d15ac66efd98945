/*
 * Owns a TweenManager for camera animations on a TrackballController and passes tween events on to
 * lifecycle listeners. The constructor registers the host controller and the scene cursor as
 * listeners and installs ObjectTweenAccessor for every TrackballController in the tween engine.
 * reset kills running tweens, tells the listeners to begin and reactivates the host; dispose also
 * kills every tween. computeTargetAngles derives eased camera adjustments from the public elapsed
 * field, which this class never changes.
 */
package app.tween;

import java.util.Iterator;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Disposable;

import app.ui.poi.PoiController;
import gesture.listeners.LifecycleListener;
import gesture.listeners.ListenerHolder;
import gfx.math.Spherical;
import gfx.math.vector3.Vector32;
import studio.room.planner.view.gdx.render.post.BackgroundRenderer;

public class TweenController extends ListenerHolder implements Disposable {
    public final TrackballController host;
    public final CameraManager scene;
    public final TweenManager tweenManager;
    public final Vector3Set startState;
    public final Vector3Set endState;
    public DetailLevel detail;
    public final PoiController viewContext;
    /**
     * circleIn starts slowly and speeds up: progress 0.5 maps to 1 - sqrt(0.75), about 0.13.
     */
    public final Interpolation interpolation = Interpolation.circleIn;
    /**
     * Treated as degrees, because computeTargetAngles converts it to radians before scaling it.
     */
    public float maxAngle = 1.92f;
    public float elapsed;
    /** Renderer of the background behind the camera view (the editor screen sets its viewer background). */
    public final BackgroundRenderer renderer = new BackgroundRenderer();

    public enum DetailLevel {
        FULL,
        MODERATE,
        NONE
    }

    public static class TweenParams {
        public float amplitude;
        public long partInstanceId;
        public float minAngle;
        public Vector32 origin;
        public float scale;
        public long instanceId;

        public TweenParams() {
            this.minAngle = -30.0f;
            this.scale = 1.5f;
            this.instanceId = -1;
            this.partInstanceId = -1;
            this.origin = new Vector32(0.0f);
        }

        public TweenParams(long instanceId, long partInstanceId, float amplitude, float minAngle, float scale, Vector32 origin) {
            this.minAngle = -30.0f;
            this.scale = 1.5f;
            this.instanceId = -1;
            this.partInstanceId = -1;
            this.origin = new Vector32(0.0f);
            // Infinite arguments are skipped, so the defaults set above stay in place; origin is
            // stored as given.
            if (!Float.isInfinite(amplitude)) {
                this.amplitude = amplitude;
            }
            if (!Float.isInfinite(minAngle)) {
                this.minAngle = minAngle;
            }
            if (!Float.isInfinite(scale)) {
                this.scale = scale;
            }
            this.instanceId = instanceId;
            this.partInstanceId = partInstanceId;
            this.origin = origin;
        }
    }

    public class TweenEventCallback implements TweenCallback {
        public TweenEventCallback() {
        }

        @Override
        public void onEvent(int i, BaseTween<?> baseTween) {
            // Event code 1 calls every listener's onFinish, code 8 calls their onReset, and any
            // other code is ignored.
            if (i != 1) {
                if (i == 8) {
                    for (LifecycleListener listener : TweenController.this.listeners) {
                        listener.onReset();
                    }
                }
            } else {
                for (LifecycleListener listener : TweenController.this.listeners) {
                    listener.onFinish();
                }
            }
        }
    }

    public TweenController(TrackballController trackballController, PoiController poiController) {
        this.host = trackballController;
        this.viewContext = poiController;
        this.scene = trackballController.camera;
        this.tweenManager = new TweenManager();
        this.startState = new Vector3Set();
        this.endState = new Vector3Set();
        this.detail = DetailLevel.MODERATE;
        this.listeners.add(trackballController);
        this.listeners.add(this.scene.sceneProvider.cursor);
        Tween.registerAccessor(TrackballController.class, new ObjectTweenAccessor());
    }

    public void reset() {
        this.tweenManager.killAll();
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((LifecycleListener) it.next()).onBegin();
        }
        this.host.active = true;
    }

    public Spherical computeTargetAngles(Spherical current) {
        Spherical result = new Spherical();
        Vector32 target = this.host.target;
        Vector32 center = this.scene.getDefaultBounds().getCorner();
        Vector32 offset = new Vector32(center);
        offset.subVector(this.host.target);
        // Progress is elapsed divided by 2, capped at 1 and eased. The host's own target vector
        // moves that share of the way to the bounds corner: with the target at the origin, corner
        // (10,0,0) and eased progress 0.5, the target becomes (5,0,0), and each later call moves
        // it again from there.
        offset.scale(this.interpolation.apply(Math.min(1.0f, this.elapsed / 2.0f)));
        target.addVector(offset);
        float radians = (float) Math.toRadians((double) this.maxAngle);
        // Azimuth is an absolute eased share of maxAngle. Polar and radius below are eased
        // differences from current: polar toward 90 minus the scene's default minAngle in degrees,
        // and radius toward currentDistance.
        result.azimuth = this.interpolation.apply(Math.min(1.0f, this.elapsed / 2.0f)) * radians;
        float polarDelta = (float) (Math.toRadians(-this.scene.defaultState.minAngle + 90.0f) - current.polar);
        result.polar = this.interpolation.apply(Math.min(1.0f, this.elapsed / 2.0f)) * polarDelta;
        float f = this.scene.currentDistance;
        result.radius = interpolation.apply(Math.min(1.0f, elapsed / 2.0f)) * (f - current.radius);
        return result;
    }

    @Override
    public void dispose() {
        this.tweenManager.killAll();
    }
}
