/*
 * Sets up an overlay camera for flat screen-space drawing and a perspective camera for the 3D
 * view, both sized from the screen, and registers itself with the middleware as camera provider.
 * resize keeps both cameras in step with the viewport, and attach and detach copy perspective
 * camera state to and from a Material2. resume only refreshes matrices, so it relies on the
 * constructor having built both cameras; the other lifecycle callbacks do nothing.
 */
package app.ar.camera;

import app.editor.controller.ViewLifecycle;
import app.editor.factory.ScreenSize;
import app.render.scene2.Pointer;
import app.render.background.BackgroundCallback;
import app.render.model.Material2;
import app.tween.ManipulatorController;
import app.ui.render.RenderModeManager;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import gfx.math.vector3.Vector32;
import shader.defaults.ShaderUtils;

public class CameraController implements ViewLifecycle, BackgroundCallback {
	
	public final RenderModeManager callback;
	public final Vector32 extentBounds = new Vector32(2000f,2000f,2000f);
	public final Vector32 originBounds = new Vector32(0f);
	public Pointer.Camera2 perspectiveCamera;
	public Pointer.OverlayCamera overlayCamera;

	
	public CameraController(RenderModeManager callback) {
		//Standing up overlay camera
		ScreenSize screenDimensions = (ScreenSize)ShaderUtils.getCamera();
		float defaultWidth = screenDimensions.getWidth();
		float defaultHeight = screenDimensions.getHeight();
		this.overlayCamera = ShaderUtils.instantiate(Pointer.OverlayCamera.class);
		this.overlayCamera.setYDown(false);
		// The overlay camera is shifted by minus half the screen size: a 1080 by 1920 screen gives
		// a translate of (-540, -960, 0), and update must follow so its matrices pick up the
		// shift.
		float halfWidth = -defaultWidth/2f;
		float halfHeight = -defaultHeight/2f;
		this.overlayCamera.translate(halfWidth,halfHeight,0f);
		this.overlayCamera.update();

		//Standing up perspective camera
		float verticalFov = (float) ManipulatorController.verticalFovDegrees(defaultWidth, defaultHeight);
		// The perspective camera starts at (2000, 2000, 2000), the extentBounds value, aimed at
		// the origin, with a field of view derived from the screen size; the 200 to 500000 clip
		// range covers that starting distance of about 3464.
		this.perspectiveCamera = ShaderUtils.instantiate(Pointer.Camera2.class);
		this.perspectiveCamera.setPosition(this.extentBounds);
		this.perspectiveCamera.setFieldOfView(verticalFov);
		this.perspectiveCamera.setViewportWidth(defaultWidth);
		this.perspectiveCamera.setViewportHeight(defaultHeight);
		this.perspectiveCamera.lookAt(0,0,0);
		this.perspectiveCamera.setNear(200f);
		this.perspectiveCamera.setFar(500000f);
		this.perspectiveCamera.update();


		//Registering as the middleware's camera provider
		Referencer.getInstance().setCameraProvider(this);

		this.callback = callback;

	}

	/**
	 * attach packs camera state into Material2 fields: position into position, view direction into
	 * rotation, up vector into scale and field of view into opacity; the camera's update is not
	 * called here.
	 */
	@Override
	public void attach(Material2 textures) {
		Pointer.Camera2 camera = this.perspectiveCamera;
		if (camera != null) {
			camera.setPositionComponents(textures.position.x, textures.position.y, textures.position.z);
			camera.setDirectionComponents(textures.rotation.x, textures.rotation.y, textures.rotation.z);
			camera.setUpComponents(textures.scale.x, textures.scale.y, textures.scale.z);
			camera.setFieldOfView(textures.opacity);
		}
	}

	/**
	 * Mirror of attach: writes the camera state back into the same fields, so a detach followed
	 * by an attach restores the camera.
	 */
	@Override
	public void detach(Material2 textures) {
		Pointer.Camera2 camera = this.perspectiveCamera;
		if (camera != null) {
			Vector32 position = camera.getPosition();
			Vector32 direction = camera.getDirection();
			Vector32 up = camera.getUp();
			textures.position.set(position.x, position.y, position.z);
			textures.rotation.set(direction.x, direction.y, direction.z);
			textures.scale.set(up.x, up.y, up.z);
			textures.opacity = camera.getFieldOfView();
		}
	}

	@Override
	public void show() {
		
	}

	@Override
	public void setEnabled(boolean enabled) {

	}

	@Override
	public void init() {

	}

	@Override
	public void resize(int width, int height) {
		Pointer.Camera2 camera = this.perspectiveCamera;
		// Work is skipped unless the size really changed; the camera's float width and height are
		// truncated to int first, so 1080.0 against 1080 counts as equal.
		if (camera != null && (width != (int)camera.getWidth() || height != (int)camera.getHeight())) {
			camera.setViewportWidth((float) width);
			camera.setViewportHeight((float) height);
			RenderModeManager.RenderMode mode = this.callback.mode;
			// In the AR, corner pointer, freeze and white page viewer modes the current field of
			// view, such as one set by attach, is kept; in every other mode it is recomputed from
			// the new width and height.
			if (mode != RenderModeManager.RenderMode.RENDER_MODE_AR  && mode != RenderModeManager.RenderMode.RENDER_MODE_CORNER_POINTER  && mode != RenderModeManager.RenderMode.RENDER_MODE_FREEZE  && mode != RenderModeManager.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
				camera.setFieldOfView((float) ManipulatorController.verticalFovDegrees((float) width, (float) height));
			}
			camera.update();
		}

		Pointer.OverlayCamera hud = this.overlayCamera;
		if(hud != null) {
			hud.setOrthographic(false, width, height);
			this.overlayCamera.update();
		}

	}

	@Override
	public void resume() {
		this.overlayCamera.update();
		this.perspectiveCamera.update();

	}

	@Override
	public void hide2() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void update2() {

	}

	@Override
	public void clear() {

	}

	@Override
	public void dispose3() {

	}
}
