/*
 * Renders a view into an offscreen RenderTarget and, on request, copies the result into a
 * FrameBuffer and publishes it as a Pixmap. updateState switches the screen between the offscreen
 * target size while visible and the remembered source size while hidden, saving or restoring the
 * manipulator state and unlocking or locking gizmos. show binds the render target while visible.
 * Each dispose3 pass draws the info panel, performs a one-shot capture when dirty is set, hides
 * the view again, and emits any visibility change.
 */
package app.view.overlay;

import app.assets.Assets;
import shader.defaults.ShaderUtils;
import app.engine.render.target.RenderTarget;
import app.ui.editor.draw.InfoPanel;
import app.feature.TypeMismatchException;
import app.feature.style.Style;
import gfx.math.vector2.Vector22;
import app.editor.factory.ScreenSize;
import app.tween.ManipulatorController;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import java.util.Objects;

/**
 * <p>
 * Display a single screen in offscreen buffer persistently
 * </p>
 */
public class FramebufferView extends AbstractView {

	public FrameBuffer frameBuffer;
	public RenderTarget renderTarget;
	/**
	 * sourceSize is the screen size restored when the view hides, and targetSize is the offscreen
	 * size; both start at the camera size.
	 */
	public final Vector22 sourceSize = new Vector22();
	public final Vector22 targetSize = new Vector22();
	public final Assets screen;

	public FramebufferView(Assets screen, ManipulatorController context) {
		super(context);
		ScreenSize camera = (ScreenSize) ShaderUtils.getCamera();
		sourceSize.x = camera.getWidth();
		sourceSize.y = camera.getHeight();
		targetSize.x = camera.getWidth();
		targetSize.y = camera.getHeight();

		this.screen = screen;
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
			(int) targetSize.x, (int) targetSize.y, true, true);
		// There are two GPU targets of equal size: scene drawing goes into renderTarget, and
		// frameBuffer receives the blitted copy that is read back.
		renderTarget = new RenderTarget((int) targetSize.x, (int) targetSize.y);
	}

	@Override public void show() {
		// While hidden, nothing is bound, so drawing goes wherever the current binding points.
		if (state.visible) {
			RenderTarget myBuffer = this.renderTarget;
			Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, myBuffer.framebufferHandle);
			Gdx.gl30.glViewport(0, 0, myBuffer.width, myBuffer.height);
		}
	}

	@Override public void resize(int width, int height) {
		// Window resizes are recorded only while hidden; while visible, the screen is held at
		// targetSize and the hide path restores the last recorded size.
		if (!state.visible) {
			sourceSize.x = width;
			sourceSize.y = height;
		}
	}

	@Override public void dispose() {
		super.dispose();
		frameBuffer.dispose();
		RenderTarget rt = renderTarget;
		// The render target is freed with raw GL deletes of its depth and stencil renderbuffers
		// and its framebuffer handle.
		Gdx.gl30.glDeleteRenderbuffer(rt.depthRenderbuffer);
		Gdx.gl30.glDeleteRenderbuffer(rt.stencilRenderbuffer);
		Gdx.gl30.glDeleteFramebuffer(rt.framebufferHandle);
	}

	@Override public void setEnabled(boolean enabled) {

	}

	@Override
	public void updateState(ViewState state) {
		this.state = state;

		if (state.visible) {
			// On show: unlock gizmos, switch the screen to the offscreen size, save the
			// manipulator state for the bounds, then notify. The hide branch reverses this and
			// commits instead.
			controller.unlockGizmos();
			screen.resize((int) targetSize.x, (int) targetSize.y);
			// Without bounds, target is null, and that null is what restoreState receives on the
			// next hide.
			target = (state.bounds != null) ? context.saveState(state.bounds) : null;
			controller.onStateChange(state);
		} else {
			controller.lockGizmos();
			screen.resize((int) sourceSize.x, (int) sourceSize.y);
			context.restoreState(target);
			controller.onCommitState(state);
		}

		// The panel is created once and reused by clearing it, and it is laid out only for a
		// visible state that carries a layout.
		if (state.layout != null && state.visible) {
			if (panel == null) {
				panel = new InfoPanel(Style.Builder.of("fonts/Montserrat-Regular.ttf"));
			} else {
				panel.clear();
			}
			panel.layoutInfo(state.layout);
		}

		// The sidebar icon follows the view's visibility.
		if (sidebar != null) {
			sidebar.setActive(state.visible);
		}
	}

	@Override
	public void dispose3() {
		if (state.visible) {
			if (panel != null) {
				try {
					// The frame shapes are drawn before the text sprites, so the text ends up on
					// top.
					batch.beginShapes();
					panel.drawFrame(batch);
					batch.endShapes();
					batch.beginSprites();
					panel.drawText(batch);
					batch.endSprites();
				} catch (TypeMismatchException ex) {
					ex.printStackTrace();
				}
			}
			// Capture is one-shot: it runs on the first visible frame with dirty set and then
			// hides the view.
			if (dirty) {
				//Blit (fancy copy) between this buffer and next one
				RenderTarget rt = Objects.requireNonNull(this.renderTarget);

				//Bind the default framebuffer with the full back buffer viewport
				Gdx.gl30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
				// The default framebuffer and the full back-buffer viewport are restored first, so
				// later drawing does not stay on the render target.
				Gdx.gl30.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());

				RenderTarget src = rt;
				GLFrameBuffer dst = frameBuffer;

				/* Bind the read and draw framebuffers, then copy the color buffer */
				Gdx.gl30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, src.framebufferHandle);
				Gdx.gl30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, dst.getFramebufferHandle());

				// The color buffer alone is copied with nearest filtering; setSize recreates both
				// targets at targetSize, so the copy is normally 1:1.
				Gdx.gl30.glBlitFramebuffer(0, 0, src.width, src.height, 0, 0, dst.getWidth(), dst.getHeight(),
					GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);

				Gdx.gl30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
				Gdx.gl30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);

				//Store a bitmap of our render space
				frameBuffer.begin();
				// The capture is read inside frameBuffer.begin/end, so it reads the blitted copy
				// at targetSize.
				pixmapCache.emit(ShaderUtils.capturePixmap((int) targetSize.x, (int) targetSize.y));
				frameBuffer.end();

				// Clearing dirty and hiding sends the state through the hide path of updateState,
				// which restores the screen size and the manipulator state.
				dirty = false;
				state.visible = false;
				updateState(state);
			}
		}

		/* Publish visibility changes */
		if (wasVisible != state.visible) {
			// This also reports the hide performed just above within the same frame.
			visibleObservable.emit(state.visible);
			wasVisible = state.visible;
		}
	}

	@Override
	public void setSize(int width, int height) {
		// Both targets are replaced at the new size; the old frame buffer and the raw GL objects
		// are freed before the new ones are made.
		targetSize.x = width;
		targetSize.y = height;
		frameBuffer.dispose();
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888,
			(int) targetSize.x, (int) targetSize.y, true, true);
		RenderTarget myRenderTarget = renderTarget;
		Gdx.gl30.glDeleteRenderbuffer(myRenderTarget.depthRenderbuffer);
		Gdx.gl30.glDeleteRenderbuffer(myRenderTarget.stencilRenderbuffer);
		Gdx.gl30.glDeleteFramebuffer(myRenderTarget.framebufferHandle);
		renderTarget = new RenderTarget((int) targetSize.x, (int) targetSize.y);
	}
}
