/*
 * Shows a view drawn directly to the screen, with the same panel drawing, one-shot capture and
 * visibility events as the offscreen variant. The capture reads the screen at the camera size,
 * updateState toggles gizmos and saves or restores the manipulator state without resizing
 * anything, and show and setSize do nothing.
 */
package app.view.overlay;

import shader.defaults.ShaderUtils;
import app.ui.editor.draw.InfoPanel;
import app.feature.TypeMismatchException;
import app.feature.style.Style;
import app.editor.factory.ScreenSize;
import app.tween.ManipulatorController;

/**
 * <p>
 * Displays a single screen with an overlay, camera and scene interaction
 * </p>
 */
public class ScreenView extends AbstractView {

	public ScreenView(ManipulatorController context) {
		super(context);
	}

	@Override public void dispose3() {
		if (state.visible) {
			if (panel != null) {
				try {
					// Shapes come first so the panel text is drawn over its frame.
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
			if (dirty) {
				// There is no offscreen target here, so the capture size comes from the camera.
				ScreenSize screenSize = (ScreenSize) ShaderUtils.getCamera();
				//Store a bitmap of our render space
				pixmapCache.emit(ShaderUtils.capturePixmap(
						(int) screenSize.getWidth(), (int) screenSize.getHeight()));

				// Hiding after one capture sends the state through the hide path of updateState,
				// which restores the state saved on show.
				dirty = false;
				state.visible = false;
				updateState(state);
			}
		}

		/* Publish visibility changes */
		if (wasVisible != state.visible) {
			// Observers receive one event per change, including the hide just above.
			visibleObservable.emit(state.visible);
			wasVisible = state.visible;
		}
	}

	@Override public void show() {

	}

	@Override public void setEnabled(boolean enabled) {

	}

	@Override
	public void updateState(ViewState state) {
		this.state = state;
		if (state.visible) {
			controller.unlockGizmos();
			// Without bounds, nothing is saved, and a later hide restores null.
			target = (state.bounds != null) ? context.saveState(state.bounds) : null;
			controller.onStateChange(state);
		} else {
			controller.lockGizmos();
			context.restoreState(target);
			controller.onCommitState(state);
		}

		if (state.layout != null && state.visible) {
			if (panel == null) {
				panel = new InfoPanel(Style.Builder.of("fonts/Montserrat-Regular.ttf"));
			} else {
				panel.clear();
			}
			panel.layoutInfo(state.layout);
		}

		if (sidebar != null) {
			sidebar.setActive(state.visible);
		}
	}

	@Override
	public void setSize(int width, int height) {

	}
}
