/*
 * Passes every raw input event to the current canvas's renderTask and reports whether it was
 * handled. The canvas is read from the owner on each call, so the forwarder follows setTexture
 * when it replaces or drops the canvas. While there is no canvas, every method returns false,
 * which leaves the event to other processors.
 */
package app.door.layout.panels;

import com.badlogic.gdx.InputProcessor;

public class InputForwarder implements InputProcessor {
	public final CanvasStage owner;

	public InputForwarder(CanvasStage owner) {
		this.owner = owner;
	}

	@Override
	public boolean keyDown(int keycode) {
		// The null check short-circuits, so renderTask is never reached before a texture has been
		// set; the same guard is repeated in each method below.
		return this.owner.canvas != null && this.owner.canvas.renderTask.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		return this.owner.canvas != null && this.owner.canvas.renderTask.keyTyped(character);
	}

	@Override
	public boolean keyUp(int keycode) {
		return this.owner.canvas != null && this.owner.canvas.renderTask.keyUp(keycode);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return this.owner.canvas != null && this.owner.canvas.renderTask.mouseMoved(screenX, screenY);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return this.owner.canvas != null && this.owner.canvas.renderTask.scrolled(amountX, amountY);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return this.owner.canvas != null && this.owner.canvas.renderTask.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return this.owner.canvas != null && this.owner.canvas.renderTask.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return this.owner.canvas != null && this.owner.canvas.renderTask.touchUp(screenX, screenY, pointer, button);
	}

	/** A touch the system cancels ends like a release. */
	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return touchUp(screenX, screenY, pointer, button);
	}
}
