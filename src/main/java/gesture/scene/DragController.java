/*
 * Pans the perspective camera by one-finger dragging while enabled, and on release records the
 * camera pose into savedTriangle. SceneController switches it on and supplies the two ground-plane
 * axes offsetX and offsetY; those axes are null whenever enabled is false, so the enabled check in
 * each handler must stay ahead of any use of them.
 */
package gesture.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import app.ar.camera.CameraController;
import app.render.model.Material2;
import app.rx.PublishSubject;
import app.tween.CameraManager;
import gfx.math.vector3.Vector32;

public class DragController extends InputAdapter implements Disposable {

	public final CameraController camera;
	public final Vector2 touchOrigin = new Vector2();

	public RingObj ring;

	public boolean enabled;

	public Vector32 offsetX;
	public Vector32 offsetY;

	public PublishSubject<Material2> pool;

	public final Material2 savedTriangle;

	public DragController(CameraManager manager, CameraController cameraController) {
		this.camera = cameraController;
		this.ring = new RingObj(null);

		this.enabled = false;
		this.ring.hide();

		this.offsetX = null;
		this.offsetY = null;

		this.pool = new PublishSubject<Material2>();
		this.savedTriangle = new Material2();
	}

	@Override
	public void dispose() {
		if (ring != null)
			ring.remove();

		if (pool != null)
			pool.dispose();

		this.ring = null;
		this.pool = null;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Only the first pointer is tracked; events from other fingers return false and are
		// reported as not handled.
		if (enabled && pointer == 0) {
			touchOrigin.set(x, y);
			return true;
		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (enabled && pointer == 0) {
			// The delta runs from the current touch back to the previous one and is scaled by
			// screen density; at density 2 a 50-pixel move gives 50 × 0.06 = 3 units.
			Vector2 dir = new Vector2(touchOrigin.x - x, touchOrigin.y - y);
			dir.scl(Gdx.graphics.getDensity() * 0.03f);

			// Pan target and position together along the ground-plane axes
			camera.perspectiveCamera.moveTarget(offsetX, dir.x);
			camera.perspectiveCamera.moveTarget(offsetY, dir.y);

			Vector32 position = camera.perspectiveCamera.getPosition();
			position.addScaled(offsetX, dir.x);
			position.addScaled(offsetY, dir.y);

			camera.perspectiveCamera.setPosition(position);
			camera.perspectiveCamera.update();

			// Resetting the origin makes each event apply only the movement since the previous
			// event, not since touchDown.
			touchOrigin.set(x, y);
			return true;
		}

		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (enabled && pointer == 0) {
			Vector32 position = camera.perspectiveCamera.getPosition();
			Vector32 target = camera.perspectiveCamera.getDirection();
			Vector32 up = camera.perspectiveCamera.getUp();

			savedTriangle.position.set(position.x, position.y, position.z);
			// The rotation field holds the view direction, not angles, and scale holds the up
			// vector.
			savedTriangle.rotation.set(target.x, target.y, target.z);
			savedTriangle.scale.set(up.x, up.y, up.z);

			return true;
		}
		return false;
	}
}
