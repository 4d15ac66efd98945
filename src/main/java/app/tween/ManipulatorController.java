package app.tween;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

import app.comparator.OrientedBox;
import app.editor.controller.EditorScreen;
import app.editor.controller.ViewLifecycle;
import app.editor.factory.ScreenSize;
import shader.defaults.ShaderUtils;
import app.rx.PublishSubject;
import app.ui.poi.PoiController;
import app.ui.render.RenderModeListener;
import app.ui.render.RenderModeManager.RenderMode;
import ar.evtelin.Callback;
import gfx.math.vector3.Vector32;
import app.render.scene2.Pointer;

/**
 Manages the interactive 3D manipulators.<br><br>
 
 The three class variables keep track of them: {@link #trackballManipulator},
 {@link #fpsManipulator} and {@link #activeManipulator}.<br><br>
 
 The manipulators modify the {@link #view}'s pose.<br><br>
 
 It also sets the view's FOV from the screen size (see {@link #fovScale}).
 */
public class ManipulatorController implements InputProcessor, ViewLifecycle, RenderModeListener {
	public boolean enabled;
	public boolean locked;
	public CameraManager camera;
	/** The {@link Manipulator} which is currently used by this {@link ManipulatorController} */
	public Manipulator activeManipulator;
	public final Pointer.Camera2 view;
	public PoiController scene;
	/**
	 * Larger values narrow the field of view that verticalFovDegrees computes.
	 */
	public static int fovScale = 2;
	public FpsManipulator fpsManipulator;
	public TrackballController trackballManipulator;
	public final Vector2 touchPosition = new Vector2();
	public final PublishSubject<Boolean> touchEvents = new PublishSubject<>();
	/** Passed to {@link TrackballController#setIdleThreshold(float)} */
	public float minZoom = -1f;
	/** Passed to {@link TrackballController#setSpeed(float)} */
	public float maxZoom = 3f;

	/**
	 @param view
			 {@link #view}
	 */
	public ManipulatorController(final Pointer.Camera2 view) {
		this.view = view;
		this.activeManipulator = null;
		this.enabled = false;
		this.locked = false;
	}

	/**
	 * Half-angle tangent is height over the effective width times fovScale; the width is never
	 * taken below 16:9 of the height. Example: 1000x1000 with fovScale 2 gives atan(1000/3555.6) ≈
	 * 15.7°, so about 31.4°.
	 */
	public static double verticalFovDegrees(float width, float height) {
		return Math.toDegrees(Math.atan(height / (Math.max(width, 1.7777778f * height) * fovScale)))*2.0;
	}

	/**
	 Should be called to enable input management. If {@link #trackballManipulator}
	 or {@link #fpsManipulator} hasn't been initialized, it is done here too.
	 */
	public void enable() {
		this.enabled = true;
		if (this.trackballManipulator == null) {
			this.trackballManipulator = new TrackballController(this.view, this.camera, this.scene, EditorScreen.defaultQuality);
			this.trackballManipulator.setIdleThreshold(this.minZoom);
			this.trackballManipulator.setSpeed(this.maxZoom);
		}
		if (this.fpsManipulator == null) this.fpsManipulator = new FpsManipulator(this.view, this.camera);
		this.activeManipulator = this.trackballManipulator;
	}

	@Override
	public void setEnabled(final boolean enabled) {}

	/**
	 If {@link RenderMode#RENDER_MODE_VIEWER}, {@link #setHighlight(boolean)}
	 is called.
	 */
	@Override
	public void onModeEntered(RenderMode previous, RenderMode current) {
		if (current == RenderMode.RENDER_MODE_VIEWER) this.setHighlight(true);
	}

	@Override
	public void onModeChanged(RenderMode previous, RenderMode current) {}

	@Override
	public void init() {}

	/**
	 Calls {@link Manipulator#update()} on the {@link #activeManipulator}, if any.<br><br>
	 
	 The method does nothing unless {@link #enabled}.
	 */
	@Override
	public void update2() {
		if (this.enabled && this.activeManipulator != null) this.activeManipulator.update();
	}

	/**
	 Stores the {@link #trackballManipulator}'s state in a new {@link Vector3Set}, then
	 places the view for the given tween parameters.
	 
	 @return the stored state, or null without a trackball manipulator
	 */
	public Vector3Set saveState(TweenController.TweenParams tween) {
		if (this.trackballManipulator != null) {
			// The state is copied before the view is moved, so restoreState can bring back the
			// pose from before this placement.
			Vector3Set memento = new Vector3Set();
			this.trackballManipulator.fillDebugState(memento);
			OrientedBox bounds = this.trackballManipulator.camera.getTargetBounds(tween);
			// The offset is only the box origin's length when the box reports isRotated; otherwise
			// the radius collapses to zero and the eye sits on the target.
			float offsetPx = bounds.isRotated() ? bounds.getOrigin().len() : 0;
			float offsetWorld = this.trackballManipulator.camera.scaleForPixels(offsetPx);
			float radius = tween.scale*offsetWorld;
			Vector32 pos = this.trackballManipulator.camera.getTargetPosition(tween);
			// The orbit offset starts on +Z, is tilted about X by minAngle, then turned about Y by
			// amplitude, the same order applyBounds uses for the default pose.
			Vector32 offset = new Vector32(Vector32.Z);
			offset.rotateAround(Vector32.X, tween.minAngle);
			offset.rotateAround(Vector32.Y, tween.amplitude);
			Vector32 eye = (Vector32) offset.setLength(radius);
			eye.addVector(pos);
			this.trackballManipulator.view.setPosition(eye);
			Vector32 dir = new Vector32(pos);
			// The direction is taken from the position just set, so it always points from the eye
			// at the target.
			dir.subVector(this.trackballManipulator.view.getPosition());
			dir.normalize();
			this.trackballManipulator.view.setDirection(dir);
			this.trackballManipulator.view.setUp(Vector32.Y);
			this.trackballManipulator.view.update();
			return memento;
		}
		return null;
	}

	/**
	 1. If not on Android, {@link #enabled} and <tt>{@link Input.Keys}.S</tt> is pressed,
	 switch between the trackball and FPS manipulators. <br>
	 2. Call handler on the active manipulator, if present, {@link #enabled} and {@link
	 Manipulator#active}
	 */
	@Override
	public boolean keyDown(final int keyCode) {
		if (Input.Keys.S == keyCode && Gdx.app.getType() != Application.ApplicationType.Android) {
			// activeManipulator is dereferenced without a null check here; enable() always sets
			// it, but a mode change with an ordinal from 1 to 8 sets it to null while leaving
			// enabled false.
			if (enabled) {
				Vector32 position = new Vector32(0f);
				Vector32 direction = new Vector32(0f);
				Vector32 up = new Vector32(0f);
				// The pose is read from the outgoing manipulator and written to the incoming one,
				// so switching keeps the camera where it was.
				activeManipulator.loadPose(position, direction, up);
				switch (activeManipulator.mode) {
					case MANIPULATOR_MODE_FPS:
						activeManipulator = trackballManipulator;
						break;
					case MANIPULATOR_MODE_TRACKBALL:
						activeManipulator = fpsManipulator;
						break;
				}
				activeManipulator.applyPose(position, direction, up);
			}
		}
		// This runs after a possible switch, so the S key is also delivered to the newly active
		// manipulator.
		if (this.enabled && this.activeManipulator != null) {
			if (this.activeManipulator.active) {
				this.activeManipulator.onKeyDown(keyCode);
			}
		}
		return false;
	}

	@Override
	public boolean keyUp(final int keyCode) {
		if (this.enabled && this.activeManipulator != null) {
			if (this.activeManipulator.active) {
				this.activeManipulator.onKeyUp(keyCode);
			}
		}
		return false;
	}

	@Override
	public boolean keyTyped(final char character) {
		if (this.enabled && this.activeManipulator != null) {
			if (this.activeManipulator.active) {
				this.activeManipulator.onKeyTyped(character);
			}
		}
		return false;
	}

	/** The event is transmitted only if this.enabled && activeManipulator != null && !{@link #locked}. */
	@Override
	public boolean touchDown(final int x, final int y, final int pointer, final int button) {
		if (this.enabled && this.activeManipulator != null && !this.locked) {
			this.touchPosition.set(x, y);
			this.activeManipulator.onTouchDown(x, y, pointer, button);
			// Only presses and scrolls emit on touchEvents; drags, releases and mouse moves do
			// not.
			this.touchEvents.emit(true);
		}
		return false;
	}

	/** The event is transmitted only if this.enabled && activeManipulator != null && !{@link #locked}. */
	@Override
	public boolean touchUp(final int x, final int y, final int pointer, final int button) {
		if (enabled && this.activeManipulator != null && !this.locked) {
			this.activeManipulator.onTouchUp(x, y, pointer, button);
		}
		return false;
	}

	/** A touch the system cancels ends like a release. */
	@Override
	public boolean touchCancelled(final int x, final int y, final int pointer, final int button) {
		return touchUp(x, y, pointer, button);
	}

	/** The event is transmitted only if this.enabled && activeManipulator != null && !{@link #locked}. */
	@Override
	public boolean touchDragged(final int x, final int y, final int pointer) {
		if (enabled && this.activeManipulator != null && !this.locked) {
			this.activeManipulator.onTouchDragged(x, y, pointer);
		}
		return false;
	}

	/** The event is transmitted only if this.enabled && activeManipulator != null && !{@link #locked}. */
	@Override
	public boolean scrolled(float amountX, float amountY) {
		if (this.enabled && this.activeManipulator != null && !this.locked) {
			this.activeManipulator.onScroll((int) amountY);
			this.touchEvents.emit(true);
		}
		return false;
	}

	/** The event is transmitted only if this.enabled && activeManipulator != null && !{@link #locked}. */
	@Override
	public boolean mouseMoved(final int x, final int y) {
		if (this.enabled && this.activeManipulator != null && !this.locked) {
			this.activeManipulator.onMouseMoved(x, y);
		}
		return false;
	}

	@Override
	public void show() {}

	@Override
	public void hide2() {}

	@Override
	public void resume() {}

	@Override
	public void pause() {}

	@Override
	public void dispose3() {}

	@Override
	public void resize(final int width, final int height) {}

	@Override
	public void clear() {}

	/**
	 Turns the trackball's idle drift (its automatic rotation) on or off; turning it off also
	 restarts the idle countdown. Does nothing without a trackball manipulator.
	 */
	public void setAutoRotate(final boolean autoRotate) {
		if (this.trackballManipulator != null) {
			this.trackballManipulator.inertiaActive = autoRotate;
			if (!autoRotate) this.trackballManipulator.idleTimer.reset();
		}
	}

	/**
	 If enabled, calls {@link Manipulator#renderHighlight(boolean)} on {@link
	 #activeManipulator}.
	 */
	public void setHighlight(final boolean visible) {
		if (this.enabled && this.activeManipulator != null) this.activeManipulator.renderHighlight(visible);
	}

	/**
	 Applies a state stored by {@link #saveState(TweenController.TweenParams)} to the
	 {@link #trackballManipulator}, unless it or the state is null.
	 */
	public void restoreState(Vector3Set memento) {
		if (trackballManipulator != null) {
			if (memento != null) {
				trackballManipulator.target = memento.side;
				trackballManipulator.applyPose(memento.position, memento.forward, memento.up);
			}
		}
	}

	@Override
	public void onModeChangedWithContext(RenderMode previous, RenderMode current, Callback callback) {
		// the first render mode enables the manipulators, the next eight drop them
		switch (current.ordinal()) {
			case 0:
				// The FOV is set before the manipulators are created.
				this.updateFov();
				this.enable();
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				this.enabled = false;
				this.fpsManipulator = null;
				this.trackballManipulator = null;
				this.activeManipulator = null;
				break;
			default:
				break;
		}
	}

	/** Calls {@link #verticalFovDegrees(float, float)} with the screen size and sets the view's FOV */
	public void updateFov() {
		if (this.view != null) {
			float vFov = (float)verticalFovDegrees(((ScreenSize) ShaderUtils.getCamera()).getWidth(), ((ScreenSize) ShaderUtils.getCamera()).getHeight());
			this.view.setFieldOfView(vFov);
		}
	}

	/**
	 Sets {@link #locked}, and inits {@link #trackballManipulator}'s lock if not null.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
		if (this.trackballManipulator != null) {
			// settled is always the opposite of locked.
			this.trackballManipulator.locked = locked;
			this.trackballManipulator.settled = !locked;
		}
	}
}
