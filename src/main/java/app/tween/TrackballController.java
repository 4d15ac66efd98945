/*
 * Drives an orbiting camera that sits at spherical angles around a target point. Each update frame
 * adds desktop key steps, decaying angular and pan velocities and idle auto-rotation into a new
 * angle set. applyAngles pushes that set out of furniture collisions, clamps it and turns it into
 * a pose through applyPose. Touch and mouse events go to two gesture recognizers whose five
 * actions each receive this controller, while key events only set flags that update reads. An idle
 * timer, checked against the point-of-interest controller, either starts auto-rotation or clears a
 * stale selection, and holding space tweens the camera toward the rotated target bounds.
 */
package app.tween;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.equations.Expo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

import app.collections.DoubleValue;
import app.collections.InnerArray;
import app.comparator.CollisionResult;
import app.comparator.OrientedBox;
import app.render.scene2.Pointer;
import app.furniture.FurnitureObj;
import app.util.ResourceHelper;
import app.ui.poi.PoiController;
import app.ui.poi.PoiDebug;
import app.view.overlay.ElapsedTimer;
import app.view.overlay.GeometryUtils;
import gesture.actions.GestureAction;
import gesture.actions.PanAction;
import gesture.actions.RotationPhiAction;
import gesture.actions.RotationThetaAction;
import gesture.actions.ZoomAction;
import gesture.actions.ZoomFingerAction;
import gesture.listeners.LifecycleListener;
import gesture.pointers.MultiPointerGesture;
import gesture.pointers.PointerListener;
import gesture.pointers.ZoomGesture;
import gfx.math.Spherical;
import gfx.math.VectorBase;
import gfx.math.vector3.Vector32;
import shader.defaults.ShaderUtils;

import java.util.Collection;
import java.util.HashMap;

public class TrackballController extends Manipulator implements LifecycleListener, Disposable {
    public final PoiController poiController;
    /**
     * Receives every touch event before secondaryProcessor, with translatePointButton applied to
     * the button id.
     */
    public final PointerListener<ZoomGesture> primaryProcessor = new ZoomGesture(); // dispatches to the zoom action
    public final PointerListener<MultiPointerGesture> secondaryProcessor = new MultiPointerGesture(); // dispatches to panning, rotation and finger zooming
    /**
     * Holds all five gesture actions built in the constructor, whichever recognizer they are
     * registered with.
     */
    public final InnerArray<GestureAction> touchProcessors = new InnerArray<>(16);

    /**
     * Camera offset from target in spherical form. After each applyPose with a position it is
     * recomputed from position minus target, so it reflects the clamped and collision-adjusted
     * result rather than the requested angles.
     */
    public final Spherical angles = new Spherical();
    public Vector32 target;
    /**
     * Per-frame additions to the angles. update adds them once and then damps them, 0.8 for
     * azimuth and polar and 0.7 for radius.
     */
    public final Spherical angularVelocity = new Spherical();

    public final TweenController animator;
    public final ElapsedTimer idleTimer;

    /**
     * Pan step per frame: x moves along the camera side vector, y along its up vector, and update
     * damps both by 0.9 each frame.
     */
    public final Vector32 panVelocity = new Vector32(0);
    /**
     * True only after a frame in which applyAngles actually applied a pose. It is forced false
     * while inertia drives the camera.
     */
    public boolean settled;
    /**
     * Idle time in seconds before auto-rotation. Negative values, including the initial -1,
     * disable the idle branch in update.
     */
    public float idleThreshold;
    public boolean inertiaActive;
    /**
     * When set, the idle timer is not started and idle auto-rotation is blocked.
     */
    public boolean locked;

    public Quality quality = Quality.LOW;

    public boolean zoomOutKeyDown;
    public boolean zoomInKeyDown;

    /**
     * Shared by all instances and used only for the pitch limit in applyAngles. It is separate
     * from camera.minDistance, which clamps the radius.
     */
    public static float minDistance = 5.0f;
    /**
     * Static, so setQuality on any instance rewrites scaledOffset for all of them.
     */
    public static final Offset scaledOffset = new Offset(), baseOffset = new Offset();
    public final DoubleValue smoothing = new DoubleValue(0.5);

    public ControlMode pendingMode;

    public ControlMode controlMode;

    public TrackballController(
            final Pointer view, final CameraManager cameraManager,
            final PoiController poiController, Quality quality
    ) {
        super(ManipulatorMode.MANIPULATOR_MODE_TRACKBALL, view, cameraManager);
        this.poiController = poiController;

        // The angles start from the raw view position, not position minus target. The applyAngles
        // call below then corrects them through applyPose.
        final Vector32 cartPosition = view.getPosition();
        this.angles.setFromCartesian(cartPosition.x, cartPosition.y, cartPosition.z);

        final Vector32 targetOffset = cameraManager.targetOffset;
        this.target = new Vector32(targetOffset);
        controlMode = ControlMode.ROTATION;

        // Runs before animator exists, which works because applyAngles never touches animator.
        this.applyAngles(this.angles, this.target);
        this.active = true;

        this.animator = new TweenController(this, poiController);
        this.idleTimer = new ElapsedTimer();
        // Starts disabled, so no idle rotation happens until setIdleThreshold is given a value of
        // zero or more.
        this.idleThreshold = -1f;
        this.setQuality(quality);

        final ZoomAction zoomAction = new ZoomAction(this);
        final PanAction panAction = new PanAction(this);
        final RotationThetaAction rotationThetaAction = new RotationThetaAction(this);
        final RotationPhiAction rotationPhiAction = new RotationPhiAction(this);
        final ZoomFingerAction fingerZoomAction = new ZoomFingerAction(this);
        this.touchProcessors.add(zoomAction);
        this.touchProcessors.add(panAction);
        this.touchProcessors.add(rotationThetaAction);
        this.touchProcessors.add(rotationPhiAction);
        this.touchProcessors.add(fingerZoomAction);

        ((ZoomGesture) this.primaryProcessor).gestureListeners.add(zoomAction);

        ((MultiPointerGesture) this.secondaryProcessor).gestureListeners.add(panAction);
        ((MultiPointerGesture) this.secondaryProcessor).gestureListeners.add(rotationThetaAction);
        ((MultiPointerGesture) this.secondaryProcessor).gestureListeners.add(rotationPhiAction);
        ((MultiPointerGesture) this.secondaryProcessor).gestureListeners.add(fingerZoomAction);
    }

    /**
     * Maps button ids 0, 1 and 2 to left, right and middle. Any other id yields null, which both
     * gesture processors then receive as the button.
     */
    public static PointerListener.PointerButton translatePointButton(final int id) {
        switch (id) {
            case 0:
                return PointerListener.PointerButton.LEFT_MOUSE_BUTTON;
            case 1:
                return PointerListener.PointerButton.RIGHT_MOUSE_BUTTON;
            case 2:
                return PointerListener.PointerButton.MIDDLE_MOUSE_BUTTON;
            default:
                return null;
        }
    }

    /**
     * Only stores the base values. scaledOffset picks them up the next time setQuality runs, so
     * call this first.
     */
    public static void setBaseOffset(final float n, final float yOffset, final float zOffset) {
        (TrackballController.baseOffset).yOffset = yOffset;
        TrackballController.baseOffset.zOffset = zOffset;
        TrackballController.baseOffset.xOffset = n;
    }

    @Override
    public void onBegin() {
        // A new interaction cancels idle rotation and restarts the idle clock, the same steps
        // onReset performs.
        this.inertiaActive = false;
        this.active = true;
        this.idleTimer.reset();
    }

    @Override
    public void onFinish() {
        this.active = false;
    }

    @Override
    public void onKeyDown(final int n) {
        // Only sets or clears flags. Movement happens in update, and only on desktop; SPACE is the
        // one key that acts immediately, through renderHighlight.
        switch (n) {
            default:
                switch (n) {
                    default:
                        return;
                    case Keys.MINUS:
                    case Keys.PAGE_DOWN:
                        this.zoomOutKeyDown = true;
                        return;
                    case Keys.PLUS:
                    case Keys.PAGE_UP:
                        this.zoomInKeyDown = true;
                        return;
                    case Keys.SPACE:
                        this.renderHighlight(true);
                        return;
                    case Keys.DPAD_RIGHT:
                        this.movingRight = true;
                        return;
                    case Keys.DPAD_LEFT:
                        this.movingLeft = true;
                        return;
                    case Keys.DPAD_UP:
                        this.movingForward = true;
                        return;
                    case Keys.DPAD_DOWN:
                        this.movingBackward = true;
                }
        }
    }

    @Override
    public void dispose() {
        // Stops any running highlight or idle tweens so they no longer drive the host after
        // disposal.
        if (this.animator != null) {
            this.animator.tweenManager.killAll();
        }
    }

    @Override
    public void onKeyTyped(char character) {

    }

    @Override
    public void onReset() {
        this.inertiaActive = false;
        this.active = true;
        this.idleTimer.reset();
    }

    @Override
    public void onKeyUp(final int n) {
        // Mirrors onKeyDown: each key clears the flag it set, and releasing SPACE restores the
        // camera pose through renderHighlight(false).
        switch (n) {
            default:
                switch (n) {
                    default:
                        return;
                    case Keys.MINUS:
                    case Keys.PAGE_DOWN:
                        this.zoomOutKeyDown = false;
                        return;
                    case Keys.PLUS:
                    case Keys.PAGE_UP:
                        this.zoomInKeyDown = false;
                        return;
                    case Keys.SPACE:
                        this.renderHighlight(false);
                        return;
                    case Keys.DPAD_RIGHT:
                        this.movingRight = false;
                        return;
                    case Keys.DPAD_LEFT:
                        this.movingLeft = false;
                        return;
                    case Keys.DPAD_UP:
                        this.movingForward = false;
                        return;
                    case Keys.DPAD_DOWN:
                        this.movingBackward = false;
                }
        }
    }

    @Override
    public void onMouseMoved(int screenX, int screenY) {

    }

    @Override
    public void renderHighlight(final boolean keyDown) {
        if (keyDown) {
            this.animator.tweenManager.killAll();
            
            final Vector32 position = new Vector32(0);
            final Vector32 direction = new Vector32(0);
            final Vector32 up = new Vector32(0);
            // Fills the three fresh vectors with the host's current pose. Only position is used
            // below.
            this.animator.host.loadPose(position, direction, up);
            
            final OrientedBox bounds = this.animator.scene.getTargetBounds(null);
            
            if (bounds.isRotated()) {
                final TweenController.TweenParams state = this.animator.scene.defaultState;
                bounds.getOrigin();
                final Vector32 rotationTarget = bounds.getCorner();
                
                final Vector32 vFromCamera = new Vector32(position);
                vFromCamera.subVector(rotationTarget);
                
                final float thetaTarget = ObjectTweenAccessor.getHeadingDegrees(vFromCamera);
                
                // Shift the stored heading by a full turn when that brings it closer to the target
                final float heading;
                // Compares the distance going around the 360 wrap with the direct difference so
                // the heading tween takes the shorter way. Example: amplitude 350 and target 10
                // give 20 against 340, so the heading becomes -10; amplitude 100 and target 200
                // give 260 against 100, so it stays 100.
                if (Math.abs(360 - state.amplitude + thetaTarget) < Math.abs(state.amplitude - thetaTarget)) {
                    // The -360 shift applies only when the target lies in the lower half and the
                    // stored heading in the upper half. Otherwise the stored heading is kept as
                    // is.
                    if (thetaTarget < 180 && state.amplitude > 180) heading = state.amplitude - 360;
                    else heading = state.amplitude;
                } else if (Math.abs(360 - thetaTarget + state.amplitude) < Math.abs(state.amplitude - thetaTarget) && thetaTarget > 180 && state.amplitude < 180) heading = state.amplitude + 360;
                else heading = state.amplitude;
                
                // Distance between the host's pose and the camera manager's stored position, used
                // below to decide whether a tween is worth running.
                final Vector32 deltaVector = new Vector32(position);
                deltaVector.subVector(this.animator.scene.cameraPosition);
                
                // A timeline starts only if the camera is more than 100 units away or the heading
                // differs by more than 5 degrees. Example: distance 40 and a heading gap of 3
                // start nothing.
                if (deltaVector.len() > 100 || Math.abs(thetaTarget - heading) > 5) {
                    final CameraManager camera = this.animator.scene;
                    final float cameraHeading = camera.cameraPosition.angleTo(camera.targetOffset);

                    // Static field, so it is shared with every other user of ObjectTweenAccessor
                    // and overwritten by each highlight.
                    ObjectTweenAccessor.rotationTarget = rotationTarget;
                    final Timeline timeline = Timeline.createParallel();
                    // Every tween in this timeline lasts 2 seconds and runs in parallel, so the
                    // whole move ends together. The up-direction tween is the only one given no
                    // ease.
                    Tween tween = Tween.to(this.animator.host, 4, 2.f);
                    tween.target(this.animator.scene.targetOffset.x, this.animator.scene.targetOffset.y, this.animator.scene.targetOffset.z);
                    final Expo easing = TweenEquations.easeOutExpo;
                    tween.ease(easing);
                    timeline.push(tween);
                    tween = Tween.to(this.animator.host, 5, 2.f);
                    tween.target(this.animator.scene.upDirection.x, this.animator.scene.upDirection.y, this.animator.scene.upDirection.z);
                    timeline.push(tween);
                    tween = Tween.to(this.animator.host, 6, 2.f);
                    tween.target(heading);
                    tween.ease(easing);
                    timeline.push(tween);
                    tween = Tween.to(this.animator.host, 7, 2.f);
                    tween.target(cameraHeading);
                    tween.ease(easing);
                    timeline.push(tween);
                    tween = Tween.to(this.animator.host, 2, 2.f);
                    tween.target(this.animator.scene.cameraPosition.y);
                    tween.ease(easing);
                    timeline.push(tween);
                    
                    timeline.setCallbackTriggers(9);
                    timeline.setCallback(this.animator.new TweenEventCallback());
                    // The timeline runs only while update keeps calling tweenManager.update.
                    timeline.start(this.animator.tweenManager);
                }
            }
            // Runs whether or not a tween was started, so pressing space always stops idle
            // rotation.
            this.inertiaActive = false;
        } else if(this.active) {
            final CameraManager camera = this.camera;
            this.applyPose(camera.cameraPosition, new Vector32(camera.targetOffset).subVector(camera.cameraPosition).normalize(), camera.upDirection);
        }
    }

    @Override
    public void onScroll(final int n) {
        final boolean active = this.active;
    }

    @Override
    public void applyPose(final Vector32 cameraPosition, final Vector32 direction, final Vector32 upDirection) {
        // A null position leaves the angles untouched and still forwards the pose to the base
        // class.
        if (cameraPosition != null) {
            this.angles.setFromCartesian(cameraPosition.x - this.target.x, cameraPosition.y - this.target.y, cameraPosition.z - this.target.z);
        }
        super.applyPose(cameraPosition, direction, upDirection);
    }

    @Override
    public void onTouchDown(final int n, final int n2, final int pointer, final int n3) {
        final PointerListener.PointerButton translatePointButton = translatePointButton(n3);
        this.primaryProcessor.touchDown(n, n2, pointer, translatePointButton);
        this.secondaryProcessor.touchDown(n, n2, pointer, translatePointButton);

        // Uses a strict > 0, so a threshold of exactly 0 never has its idle timer reset by
        // touches.
        if (this.active && this.idleThreshold > 0.0f) {
            this.idleTimer.reset();
            this.inertiaActive = false;
        }

    }

    @Override
    public void onTouchDragged(final int n, final int n2, final int n3) {
        this.primaryProcessor.touchDragged(n, n2, n3);
        this.secondaryProcessor.touchDragged(n, n2, n3);
    }

    @Override
    public void onTouchUp(final int n, final int n2, final int n3, final int n4) {
        final PointerListener.PointerButton translatePointButton = translatePointButton(n4);
        this.primaryProcessor.touchUp(n, n2, n3, translatePointButton);
        this.secondaryProcessor.touchUp(n, n2, n3, translatePointButton);
    }

    @Override
    public void update() {
        // Read here for key steps; the tween manager below reads the frame delta separately.
        final float deltaTime = Gdx.graphics.getDeltaTime();
        final Vector32 direction = this.view.getDirection().normalize();
        final Vector32 up = this.view.getUp();

        // Camera side vector as up × direction, normalized. Pan x is applied along it.
        final Vector32 side = new Vector32(up).crossVector(new Vector32(direction)).normalize();


        final Spherical velocity = new Spherical();
        final Vector32 pan = new Vector32(0);

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // Scales key steps to a 16 ms frame. Example: deltaTime 0.032 gives n = 2, so a held
            // arrow turns 1.2 degrees and a zoom key changes the radius by 120 that frame.
            final float n = deltaTime * 1000.0f / 16.0f;
            if (this.movingRight) {
                velocity.azimuth += Math.toRadians(0.6f * n);
            }
            if (this.movingLeft) {
                velocity.azimuth += Math.toRadians(-1.0f * (0.6f * n));
            }
            if (this.movingForward) {
                velocity.polar += Math.toRadians(-1.0f * (0.6f * n));
            }
            if (this.movingBackward) {
                velocity.polar += Math.toRadians(0.6f * n);
            }
            if (this.zoomInKeyDown) {
                velocity.radius += (-0.6f * n) * 100.0f;
            }
            if (this.zoomOutKeyDown) {
                velocity.radius += (0.6f * n) * 100.0f;
            }
        }

        // velocity is a delta at this point; the current angles are added only at the end of
        // update.
        velocity.azimuth += this.angularVelocity.azimuth;
        velocity.polar += this.angularVelocity.polar;
        velocity.radius += this.angularVelocity.radius;

        // Geometric damping. Example: an azimuth velocity of 0.1 becomes 0.08, then 0.064.
        this.angularVelocity.azimuth *= 0.8f;
        this.angularVelocity.polar *= 0.8f;
        this.angularVelocity.radius *= 0.7f;


        pan.addVector(new Vector32(up).normalize().scale(this.panVelocity.y));
        pan.addVector(new Vector32(side).normalize().scale(this.panVelocity.x));
        this.panVelocity.scale(0.9f);

        // Start the idle timer once the camera has settled, or when it is not running yet
        if (this.idleThreshold >= 0.0f && this.active && !this.locked &&
                ((this.settled && !isMoving()) || !this.idleTimer.running)) {
            this.idleTimer.running = true;
            this.idleTimer.startTime = TimeUtils.millis();
        }
        // The idle branch requires no selection or pending replace, a non-negative threshold, an
        // active and unlocked controller, enough elapsed time, and at least one scene object.
        if (    (!poiController.hasSelection() )
                && (!poiController.isPendingReplace() )
                && (
                this.idleThreshold >= 0.0f) && this.active && !this.locked && this.idleTimer.elapsedSeconds() >= this.idleThreshold
                && this.camera.sceneProvider.hasObjects()
        ) {
            // Starts inertia only near the moment the threshold is crossed, within the 0.1
            // tolerance given to isWithin, and resets the animator's clock so computeTargetAngles
            // starts fresh.
            if (GeometryUtils.isWithin(idleTimer.elapsedSeconds(), this.idleThreshold, 0.1f) || (this.idleThreshold == -1.0f && this.animator.elapsed / 2.0f >= 1.0f)) {
                this.animator.elapsed = 0.0f;
                inertiaActive = true;
            }
            // Once inertia is on, the tween controller's target angles are added every frame until
            // an interaction clears inertiaActive.
            if (this.inertiaActive) velocity.add(this.animator.computeTargetAngles(this.angles));
        }
        else if ((poiController.hasSelection() || poiController.isPendingReplace() ) && this.idleTimer.elapsedSeconds() >= 30.0f && Gdx.app.getType() != Application.ApplicationType.WebGL) {
            if (GeometryUtils.isWithin(idleTimer.elapsedSeconds(), 30.0f, 0.1f) || (this.idleThreshold == -1.0f && this.animator.elapsed / 2.0f >= 1.0f)) {
                if (poiController.hasSelection()){
                     poiController.deselect(poiController.selectedObj);
                } else {
                    poiController.unselect(poiController.selectedObj);
                }
                poiController.visibleSubject.setValue(false);
                this.animator.elapsed = 0.0f;
                inertiaActive = true;
            }
            if (this.inertiaActive) velocity.add(this.animator.computeTargetAngles(this.angles));
        }

        //Update TweenController
        final TweenController animator = this.animator;
        // A second delta read from the same source as deltaTime.
        final float step = Gdx.graphics.getDeltaTime();
        animator.tweenManager.update(step);
        animator.elapsed += step;

        // Refresh POI if needed
        if (!ShaderUtils.initialized && PoiDebug.enabled) {
            // Refreshes the displayed selection only while the camera is settled, is not moving,
            // and something is selected.
            if (settled && !this.isMoving()){
                if (poiController.hasSelection() ) {
                    this.poiController.refreshDisplayedSelection();
                }
            }
        }
        // Apply computed camera updates
        velocity.add(this.angles);
        pan.addVector(this.target);
        this.applyAngles(velocity, pan);
        // Keeps settled false while inertia is active, even if applyAngles set it true.
        this.settled &= !this.inertiaActive;
    }

    /**
     * Mutates the passed angles in place (collision push, radius and polar clamps). The
     * constructor passes this.angles itself. Returns early, with settled false, when shaders
     * report initialized, on an azimuth jump, or on a negligible change.
     */
    public final void applyAngles(final Spherical angles, final Vector32 target) {
        // Nothing is applied while this flag is set
        if (ShaderUtils.initialized) {
            this.settled = false;
            return;
        }

        // Apply distance constraints or collision avoidance
        if (this.camera.enabled) {
            // Camera position for the given angles
            final Vector32 orientation = angles.toCartesian();
            orientation.addVector(target);

            // Collect the inner bounding boxes of all furniture
            final CameraManager camera = this.camera;
            // Keyed map: when objects share a key, putAll keeps the box added last.
            final HashMap obbMap = new HashMap<>();

            // A 250-unit box centred on the requested camera position, tested against every
            // furniture box.
            final Vector32 bounds = new Vector32(250.0f, 250.0f, 250.0f);
            final OrientedBox orientedBox = new OrientedBox(bounds);
            orientedBox.setCenterFromVector(orientation);
            final InnerArray<FurnitureObj> furnitureObjs = camera.sceneProvider.placedObjects;
            for (final InnerArray.InnerArrayIterator iterator = ResourceHelper.iterate(furnitureObjs, furnitureObjs); iterator.hasNext(); ) {
                obbMap.putAll(((FurnitureObj) iterator.next()).getInnerOBBs());
            }

            // Compute overlap resolution
            final Vector32 overlap = new Vector32(0.0f);
            for (final OrientedBox orientedBox2 : (Collection<OrientedBox>) obbMap.values()) {
                // Broad phase: a box is checked with the separating-axis test only if the corners
                // are closer than 250 plus half the length of the box's origin vector.
                final double convexThreshold = orientedBox2.getOrigin().len() * 0.5;
                if ((float) Math.sqrt(((VectorBase) orientedBox2.getCorner()).dst2((VectorBase) orientedBox.getCorner())) < 250.0 + convexThreshold) {
                    final CollisionResult result = orientedBox.separatingAxisResult(orientedBox2);
                    if (result.hasCollision()) {
                        // Translations from all colliding boxes are summed, so two overlaps
                        // pushing the same way add up.
                        overlap.addVector(result.translation);
                    }
                }
            }

            // Adjust the camera position to avoid collision
            if (!overlap.isZero()) {
                // Shifts the camera by the summed push and re-expresses it relative to target,
                // replacing the requested angles.
                orientation.addVector(overlap).subVector(target);
                angles.setFromCartesian(orientation.x, orientation.y, orientation.z);
            }
        } else if (angles.radius < this.camera.minDistance) {
            // Ensure the radius respects the minimum distance constraint
            angles.radius = this.camera.minDistance;
        }

        // On a jump of the azimuth, take over the angles without moving the camera
        if (Math.abs(this.angles.azimuth - angles.azimuth) > 2.9845130209103035) {
            this.angles.azimuth = angles.azimuth;
            this.angles.polar = angles.polar;
            this.angles.radius = angles.radius;
            this.settled = false;
            return;
        }

        // Skip the update when neither the angles nor the target changed noticeably
        final boolean isNegligibleChange = (Math.abs(Math.toDegrees(this.angles.azimuth - angles.azimuth)) < 0.1f)
                && (Math.abs(Math.toDegrees(this.angles.polar - angles.polar)) < 0.1f)
                && (Math.abs(this.angles.radius - angles.radius) < 0.1f);

        // If nothing changed noticeably, no pose is applied and settled is cleared. settled
        // therefore stays true only on frames that actually moved the camera.
        if (isNegligibleChange && this.target.epsilonEquals(target, 0.1f)) {
            this.settled = false;
            return;
        }

        // Constrain angles
        angles.radius = Math.min(angles.radius, this.camera.maxDistance);
        // Polar is capped at acos(minDistance / radius). Example: radius 10 gives acos(0.5), about
        // 1.047 radians. A radius of 5 or less gives acos(1) = 0, so the 0.001 floor below sets
        // polar to 0.001.
        final double pitchLimit = Math.acos(minDistance / Math.max(angles.radius, minDistance));
        angles.polar = Math.max(Math.min(angles.polar, pitchLimit), 0.001f);

        // Update the target and compute the new camera position
        this.target.setVector(target);
        final Vector32 position = angles.toCartesian();
        position.addVector(this.target);

        // Calculate the direction and up vectors
        final Vector32 direction = new Vector32(this.target).subVector(position).normalize();
        // direction × (Y × direction) equals Y minus its component along direction, so after
        // normalizing it is the world up projected perpendicular to the view. It is passed to
        // applyPose as the up vector.
        final Vector32 side = new Vector32(direction).crossVector(new Vector32(Vector32.Y).crossVector(direction).normalize()).normalize();
        // applyPose recomputes this.angles from the final position, so the stored angles match the
        // clamped pose.
        this.applyPose(position, direction, side);
        this.settled = true;
    }

    /**
     * Copies the view's position, direction and up vectors and the orbit target into the given
     * set's fields, in that order.
     */
    public void fillDebugState(final Vector3Set vector3Set) {
        final Vector32 position = this.view.getPosition();
        vector3Set.position.setVector(position);

        final Vector32 direction = this.view.getDirection();
        vector3Set.forward.setVector(direction);

        final Vector32 up = this.view.getUp();
        vector3Set.up.setVector(up);

        vector3Set.side.setVector(this.target);

        final TweenController.TweenParams defaultState = this.camera.defaultState;
    }

    public boolean isMoving() {
        // Returns true only when some angular component is at least 1e-4 in magnitude and
        // panVelocity is also nonzero.
        return !(Math.abs(this.angularVelocity.azimuth) < 1.0E-4f && Math.abs(this.angularVelocity.polar) < 1.0E-4f && Math.abs(this.angularVelocity.radius) < 1.0E-4f) && !this.panVelocity.isZero();
    }

    /**
     * Each scaled component is the base times the quality factor. Example: base y offset 10 with
     * HIGH gives 20.
     */
    public final void setQuality(final Quality quality) {
        this.quality = quality;
        (TrackballController.scaledOffset).yOffset = (TrackballController.baseOffset).yOffset * quality.factor;
        TrackballController.scaledOffset.zOffset = TrackballController.baseOffset.zOffset * quality.factor;
        TrackballController.scaledOffset.xOffset = TrackballController.baseOffset.xOffset * quality.factor;
    }

    /**
     * maxAngle is inversely proportional to n. Example: n = 2 gives 2.88. Since this is float
     * division, n = 0 gives infinity rather than an exception.
     */
    public void setSpeed(final float n) {
        this.animator.maxAngle = 5.76f / n;
    }

    /**
     * Resetting the timer makes the new threshold count from now rather than from an earlier
     * start.
     */
    public void setIdleThreshold(final float idleThreshold) {
        this.idleThreshold = idleThreshold;
        this.idleTimer.reset();
    }

    public enum ControlMode {
        ROTATION,
        PAN,
        ZOOM;
    }

    /**
     * Maps each gesture binding to the ControlMode it belongs to; both zoom bindings share ZOOM
     * and both rotations share ROTATION.
     */
    public enum Binding {
        ROTATION_PHI(ControlMode.ROTATION),
        ROTATION_THETA(ControlMode.ROTATION),
        PAN(ControlMode.PAN),
        ZOOM_FINGER(ControlMode.ZOOM),
        ZOOM_SCROLL(ControlMode.ZOOM);

        public final ControlMode mode;

        Binding(final ControlMode mode) {
            this.mode = mode;
        }
    }

    /**
     * factor multiplies baseOffset into scaledOffset in setQuality.
     */
    public enum Quality {
        LOW(1.0f),
        MEDIUM(1.5f),
        HIGH(2.0f);

        public final float factor;

        Quality(final float factor) {
            this.factor = factor;
        }
    }

    public static class Offset {
        public float xOffset;
        public float yOffset;
        public float zOffset;
    }
}
