/*
 * Wraps a CanvasStage so that it draws, acts and takes input only while the render mode manager's
 * mode equals getMode(). The constructor adds the screen to the shared multiplexer and sets active
 * from the current mode, and onModeChangedWithContext keeps it in step after that. init builds the
 * stage and an inner multiplexer, which puts the stage ahead of an InputForwarder, and every input
 * method forwards to it. init has to run before resize, resume while active, undo or setPreview,
 * because those read the stage without checking for null.
 */
package app.door.layout.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.editor.model.EditorCallback;
import app.editor.model.ModelHistory;
import app.editor.model.ShapeModel;
import app.editor.controller.ViewLifecycle;
import app.ui.render.RenderModeListener;
import app.ui.render.RenderModeManager;
import ar.evtelin.Callback;

import java.util.List;

/**
 * Abstract base class representing a screen that uses a {@link CanvasStage}
 * and responds to input events.
 * <p>
 * This class handles input forwarding, stage initialization, and activation
 * based on render mode.
 */
public abstract class StageScreen implements InputProcessor, RenderModeListener, ViewLifecycle, PolygonProvider, EditorCallback {

	public CanvasStage stage;
	public boolean active;
	public InputProcessor inputProcessor;

	public StageScreen(InputMultiplexer inputMultiplexer, RenderModeManager renderModeManager) {
		inputMultiplexer.addProcessor(this);
		RenderModeManager.RenderMode mode = renderModeManager.mode;
		// active reflects the mode at construction only; later changes reach it through
		// onModeChangedWithContext, since onModeChanged does nothing here.
		active = mode.equals(getMode());
	}

	/**
	 * Called to get the render mode in which this stage is active.
	 *
	 * @return the render mode
	 */
	public abstract RenderModeManager.RenderMode getMode();

	/**
	 * Called to render any overlay graphics or visuals.
	 */
	public abstract void renderOverlay();

	@Override
	public void setEnabled(boolean enabled) {
		// The enabled argument is not read. The stage is drawn and then the overlay, so overlay
		// graphics land on top of the stage.
		if (active && stage != null) {
			stage.draw();
			renderOverlay();
		}
	}


	@Override
	public void resume() {
		// Advances the stage by the last frame's delta time; while active this needs a stage from
		// init.
		if (!active) return;
		stage.act(Gdx.graphics.getDeltaTime());
	}

	@Override
	public void show() {
		// no-op
	}


	@Override
	public void onModeChanged(RenderModeManager.RenderMode from, RenderModeManager.RenderMode to) {
		// no-op
	}


	@Override
	public void onModeChangedWithContext(RenderModeManager.RenderMode from,
	                                     RenderModeManager.RenderMode to, Callback callback) {
		// The callback is not used; active becomes true only when the target mode is this screen's
		// own mode.
		active = to.equals(getMode());
	}


	@Override
	public void hide2() {
		// no-op
	}


	@Override
	public void update2() {
		// no-op
	}


	public void dispose3() {
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
	}


	@Override
	public void onModeEntered(RenderModeManager.RenderMode from, RenderModeManager.RenderMode to) {
		// The early return means the texture is cleared and pending actions are passed on only
		// when the mode is entered while this screen is inactive.
		if (active) return;
		if (stage != null) {
			stage.setTexture(null);
			stage.listener = this;
			EditorCallback.Action[] entries = stage.pendingPaths;
			if (entries != null) {
				setActions(entries);
			}
		}
	}

	@Override
	public void init() {
		// The stage comes first in the inner multiplexer, so its actors see each event before the
		// forwarder.
		stage = new CanvasStage(new ScreenViewport(), this);
		stage.listener = this;
		EditorCallback.Action[] entries = stage.pendingPaths;
		if (entries != null) {
			setActions(entries);
		}
		inputProcessor = new InputMultiplexer(stage, new InputForwarder(stage));
	}


	// === InputProcessor forwarding ===

	@Override
	public boolean keyDown(int keycode) {
		// Each forwarding method returns false while inactive or before init, so the outer
		// multiplexer passes the event on to its next processor.
		return active && inputProcessor != null && inputProcessor.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		return active && inputProcessor != null && inputProcessor.keyTyped(character);
	}

	@Override
	public boolean keyUp(int keycode) {
		return active && inputProcessor != null && inputProcessor.keyUp(keycode);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return active && inputProcessor != null && inputProcessor.mouseMoved(screenX, screenY);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return active && inputProcessor != null && inputProcessor.scrolled(amountX, amountY);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return active && inputProcessor != null && inputProcessor.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return active && inputProcessor != null &&
				inputProcessor.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return active && inputProcessor != null && inputProcessor.touchUp(screenX, screenY, pointer, button);
	}

	/** A touch the system cancels ends like a release. */
	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public void resize(int width, int height) {
		CanvasStage s = stage;
		// Passing true centres the camera on the new viewport before the canvas is laid out again.
		s.getViewport().update(width, height, true);
		s.layoutCanvas();
	}

	@Override
	public void pause() {
		// no-op
	}


	// === Stage delegation ===

	public void setPreview(Pixmap pixmap) {
		// Each call wraps the pixmap in a new Texture.
		stage.setTexture(new Texture(pixmap));
	}

	public void loadPolygon(String json) {
		// Null or empty text returns before the model is touched.
		if (stage == null || json == null || json.isEmpty()) return;
		ModelHistory history = stage.canvas.history;
		ShapeModel model = history.model;
		List<Vector2> polygon = ModelHistory.fromText(json);

		// Clearing before addAll replaces the points rather than adding to them.
		model.points.clear();
		model.points.addAll(polygon);
		ShapeModel.Listener listener = model.listener;
		// The listener is cast to PolygonEditorActor so that it can rebuild its triangles; any
		// other listener type would fail the cast.
		if (listener != null) ((PolygonEditorActor) listener).updateTriangles();
		history.updateActions();
	}

	public void undo() {
		// Needs the stage from init.
		stage.canvas.canUndo();
	}

	@Override
	public void redo() {
		// no-op
	}

	@Override
	public void clear() {
		// no-op
	}

	@Override
	public void setActions(EditorCallback.Action... paths) {
		// no-op
	}

	@Override
	public void setPoints(List<Vector2> points) {
		// no-op
	}
}
