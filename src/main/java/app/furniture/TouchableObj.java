package app.furniture;

import app.view.overlay.TouchPicker;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * Extend SimpleObj to listen when it's touched
 */
public abstract class TouchableObj extends SimpleObj implements InputProcessor {
	/**
	 * Callback invoked when the object is touched.
	 */
	public interface TouchCallback {
		/**
		 * Called when "this" is touched, on "touchUp".
		 *
		 * @param position
		 *        {@link Vector32} : the object world position
		 * @param orientation
		 *        {@link Quaternion2} : the object world rotation
		 */
		void onTouch(Vector32 position, Quaternion2 orientation);
	}

	/** The touch Listener. */
	public TouchCallback listener;
	/** The x and y value of the click before release on the screen. */
	public final Vector2 touchStart = new Vector2();
	/** Remove the listener after call. */
	public boolean removeAfterTouch;
	/** Whether touches on this object are handled. */
	public boolean listening;

	/**
	 * Instantiates a new touchable obj.
	 *
	 * @param path
	 *        the path
	 */
	public TouchableObj(final BasicObj path) {
		super(path);
	}

	/**
	 * Define a listener for next touch event.
	 *
	 * @param touchCallback
	 *        the touch callback
	 * @param removeAfterTouch
	 *        the remove after touch
	 */
	public void setListener(final TouchCallback touchCallback, final boolean removeAfterTouch) {
		// only one listener can be defined
		if(this.listener == null) {
			this.listener = touchCallback;
		}
		this.removeAfterTouch = removeAfterTouch;
	}

	@Override
	public boolean touchDown(final int _screenX, final int _screenY, final int _pointer, final int button) {
		// if there is a listener and viewFinder is listening
		if(_pointer == 0 && this.listener != null && this.listening) {
			// save x and y diff to launch onTouchUp or not
			this.touchStart.set(_screenX, _screenY);
			return true;
		}
		return false;
	}

	@Override
	public boolean touchUp(final int _screenX, final int _screenY, final int _pointer, final int button) {
		// A tap fires only if the release is near the press point, so drags are not taken as
		// touches.
		if(_pointer == 0 && this.listener != null && this.listening
				&& TouchPicker.isNear(_screenX, _screenY, this.touchStart)) {
			// Copies are passed so the callback cannot alter the object's own world position or
			// rotation.
			this.listener.onTouch(new Vector32(this.getWorldPosition()),
					new Quaternion2(this.getWorldRotation()));
			if(this.removeAfterTouch) {
				// Clearing the listener lets a later setListener install a new one.
				this.listener = null;
			}
			return true;
		}
		return false;
	}

	/** A touch the system cancels ends like a release. */
	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean keyDown(final int _keyCode) {
		return false;
	}

	@Override
	public boolean keyTyped(final char _character) {
		return false;
	}

	@Override
	public boolean keyUp(final int _keyCode) {
		return false;
	}

	@Override
	public boolean mouseMoved(final int _screenX, final int _screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean touchDragged(final int _screenX, final int _screenY, final int _pointer) {
		return false;
	}
}
