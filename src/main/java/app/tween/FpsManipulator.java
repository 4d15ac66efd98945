/*
 * First-person camera control. Arrow keys set the movement flags held by Manipulator, and update
 * moves the view's position each frame by a time-scaled step. A left-button drag turns the view's
 * direction, and Space snaps the view to the default pose kept by CameraManager. Each step reads
 * the view's current pose with loadPose and writes it back with applyPose.
 */
package app.tween;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import app.render.scene2.Pointer;

public class FpsManipulator extends Manipulator implements Disposable {
	public long lastTimeMillis;
	public boolean dragging = false;
	public final Vector22 lastTouch = new Vector22();

	public FpsManipulator(final Pointer view, final CameraManager camera) {
		super(ManipulatorMode.MANIPULATOR_MODE_FPS, view, camera);
		this.active = true;
	}

	@Override
	public void dispose() {}

	@Override
	public void update() {
		final long newTimeMillis = TimeUtils.millis();
		// On the first update the stored time is 0, so it is set to now; the frame time is then 0
		// and nothing moves.
		if (this.lastTimeMillis == 0) this.lastTimeMillis = newTimeMillis;
		// Elapsed milliseconds are divided by 16, so a 16 ms frame counts as 1. For example, 32 ms
		// gives 2, so a held key moves 60 units.
		final float frameTime = (newTimeMillis - this.lastTimeMillis) / 16f;
		final Vector32 position = new Vector32(0f);
		final Vector32 direction = new Vector32(0f);
		final Vector32 up = new Vector32(0f);
		this.loadPose(position, direction, up);
		// Up is forced to world Y, so the sideways axis below stays horizontal whatever up the
		// view stored.
		up.setVector(Vector32.Y);
		Vector32 side = new Vector32(up);
		// The side axis is perpendicular to world up and to the view direction. Right moves along
		// its negative and left along its positive.
		side.crossVector(new Vector32(direction));
		side.normalize();
		if (this.movingRight) {
			side.scale(-30f * frameTime);
			position.addVector(side);
		}
		if (this.movingLeft) {
			side.scale(30f * frameTime);
			position.addVector(side);
		}
		if (this.movingForward) {
			Vector32 forward = new Vector32(direction);
			forward.normalize();
			forward.scale(30f * frameTime);
			position.addVector(forward);
		}
		if (this.movingBackward) {
			Vector32 backward = new Vector32(direction);
			backward.normalize();
			backward.scale(-30f * frameTime);
			position.addVector(backward);
		}
		this.lastTimeMillis = newTimeMillis;
		this.applyPose(position, direction, up);
	}

	@Override
	public void onKeyDown(final int keyCode) {
		switch (keyCode) {
			case Input.Keys.DPAD_UP:
				this.movingForward = true;
				break;
			case Input.Keys.DPAD_DOWN:
				this.movingBackward = true;
				break;
			case Input.Keys.DPAD_LEFT:
				this.movingLeft = true;
				break;
			case Input.Keys.DPAD_RIGHT:
				this.movingRight = true;
				break;
			case Input.Keys.SPACE:
				this.renderHighlight(false);
				break;
		}
	}

	@Override
	public void onKeyTyped(final char character) {}

	@Override
	public void onKeyUp(final int keyCode) {
		switch (keyCode) {
			case Input.Keys.DPAD_UP:
				this.movingForward = false;
				break;
			case Input.Keys.DPAD_DOWN:
				this.movingBackward = false;
				break;
			case Input.Keys.DPAD_LEFT:
				this.movingLeft = false;
				break;
			case Input.Keys.DPAD_RIGHT:
				this.movingRight = false;
				break;
		}
	}

	/** Set the view's pose to the default one. */
	@Override
	public void renderHighlight(final boolean visible) {
		// Does nothing while the manipulator is inactive.
		if (!this.active) return;
		this.view.setPosition(this.camera.cameraPosition);
		// The direction runs from the default camera position toward targetOffset, so the view
		// faces the scene target.
		Vector32 dir = new Vector32(this.camera.targetOffset);
		dir.subVector(this.camera.cameraPosition);
		dir.normalize();
		this.view.setDirection(dir);
		this.view.setUp(this.camera.upDirection);
	}

	@Override
	public void onMouseMoved(final int x, final int y) {}

	@Override
	public void onScroll(final int amount) {}

	@Override
	public void onTouchDown(final int x, final int y, final int pointer, final int button) {
		// Only button 0 starts a drag, and only while active.
		if (button == 0 && this.active) {
			this.lastTouch.x = x;
			this.lastTouch.y = y;
			if (!this.dragging) this.dragging = true;
		}
	}

	@Override
	public void onTouchDragged(final int x, final int y, final int pointer) {
		if (!this.active) return;
		if (this.dragging) {
			final float deltaX = x - this.lastTouch.x;
			final float deltaY = y - this.lastTouch.y;
			final Vector32 position = new Vector32(0f);
			final Vector32 direction = new Vector32(0f);
			final Vector32 up = new Vector32(0f);
			this.loadPose(position, direction, up);
			up.setVector(Vector32.Y);
			// A horizontal drag turns the view about world Y by 0.3 per pixel, negated; a 10-pixel
			// move gives -3.
			direction.rotateAround(up, deltaX * 0.3f * -1f);
			direction.normalize();
			Vector32 right = new Vector32(up);
			right.crossVector(new Vector32(direction));
			right.normalize();
			// A vertical drag pitches about the right axis, which is recomputed after the turn so
			// the two rotations compose.
			direction.rotateAround(right, deltaY * 0.3f * 1f);
			direction.normalize();
			this.applyPose(position, direction, up);
		}
		// The last touch is recorded even when not dragging, so the next delta starts from the
		// latest position.
		this.lastTouch.x = x;
		this.lastTouch.y = y;
	}

	@Override
	public void onTouchUp(final int x, final int y, final int pointer, final int button) {
		if (button == 0 && this.active) if (this.dragging) this.dragging = false;
	}

}
