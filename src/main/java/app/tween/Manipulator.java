/*
 * Base for camera input handlers. It holds the view whose pose they change, the CameraManager that
 * supplies the default pose, an active switch and four movement flags that subclasses set from
 * keys. loadPose copies the view's position, direction and up into the caller's vectors. applyPose
 * writes them back and skips any null argument, which lets a controller carry a pose from one
 * manipulator to another.
 */
package app.tween;

import gfx.math.vector3.Vector32;
import app.render.scene2.Pointer;

public abstract class Manipulator {
	public boolean active;
	public ManipulatorMode mode;
	public final Pointer view;
	public CameraManager camera;
	public boolean movingForward;
	public boolean movingBackward;
	public boolean movingRight;
	public boolean movingLeft;

	public Manipulator(final ManipulatorMode mode, final Pointer view, final CameraManager camera) {
		this.mode = mode;
		this.view = view;
		this.camera = camera;
	}
	
	/**
	 * The three vectors are overwritten in place, so they must not be null.
	 */
	public void loadPose(final Vector32 position, final Vector32 direction, final Vector32 up) {
		position.setVector(this.view.getPosition());
		direction.setVector(this.view.getDirection());
		up.setVector(this.view.getUp());
	}
	
	public void applyPose(final Vector32 position, final Vector32 direction, final Vector32 up) {
		if (position != null) this.view.setPosition(position);
		if (direction != null) this.view.setDirection(direction);
		if (up != null) this.view.setUp(up);
	}
	
	public abstract void update();
	public abstract void onKeyDown(int keyCode);
	public abstract void onKeyTyped(char character);
	public abstract void onKeyUp(int keyCode);
	public abstract void onTouchDown(int x, int y, int pointer, int button);
	public abstract void onTouchDragged(int x, int y, int pointer);
	public abstract void onTouchUp(int x, int y, int pointer, int button);
	public abstract void renderHighlight(boolean visible);
	public abstract void onScroll(int amount);
	public abstract void onMouseMoved(int x, int y);

	/**
	 * Lets a controller tell which concrete manipulator is active when it switches between them.
	 */
	public enum ManipulatorMode {
		MANIPULATOR_MODE_TRACKBALL,
		MANIPULATOR_MODE_FPS
	}

}
