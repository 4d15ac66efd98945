/*
 * Shows a texture scaled to fit the stage, with a polygon editor actor laid exactly over the
 * visible picture, and passes editor callbacks on to an optional listener. setTexture releases the
 * previous canvas and texture, builds a new Image, gets a canvas from the provider and sizes that
 * canvas to the texture's pixels. layoutCanvas then places the canvas over the image and must run
 * again whenever the stage size changes. On desktop, key releases and mouse scrolling act on the
 * canvas directly.
 */
package app.door.layout.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.editor.model.EditorCallback;
import app.editor.model.ShapeModel;

import java.util.List;

public class CanvasStage extends Stage implements EditorCallback {
	/**
	 * May stay null, in which case setActions and setPoints are not passed on.
	 */
	public EditorCallback listener;

	public final PolygonProvider provider;

	public PolygonEditorActor canvas;

	/**
	 * Latest actions given to setActions, kept even when no listener is set.
	 */
	public EditorCallback.Action[] pendingPaths;

	public Texture texture;

	public Image image;

	public CanvasStage(Viewport viewport, PolygonProvider polygonProvider) {
		super(viewport);
		this.provider = polygonProvider;
	}

	/**
	 * Removes the image before disposing the texture it draws, and also disposes the pixmap taken
	 * from the texture data.
	 */
	public final void clearTexture() {
		if (this.image != null) {
			this.image.remove();
			this.image = null;
		}
		if (this.texture != null) {
			this.texture.getTextureData().consumePixmap().dispose();
			this.texture.dispose();
			this.texture = null;
		}
	}

	/**
	 * Passing null leaves the stage empty: the old canvas and texture are released and nothing new
	 * is built.
	 */
	public void setTexture(Texture texture) {
		if (this.canvas != null) {
			this.canvas.resetCamera();
			this.canvas.remove();
			this.canvas.dispose();
			this.canvas = null;
		}

		this.clearTexture();

		this.texture = texture;
		if (this.texture == null) {
			return;
		}
		this.image = new Image();
		image.setScaling(Scaling.fit);
		image.setDrawable(new TextureRegionDrawable(new TextureRegion(this.texture)));

		this.canvas = this.provider.getPolygon();
		final float width = this.texture.getWidth();
		final float height = this.texture.getHeight();
		this.canvas.size.x = width;
		this.canvas.size.y = height;
		final ShapeModel pointStore = this.canvas.pointStore;
		// Texture pixels per unit of canvas actor width, e.g. a 1024-pixel texture on a 512-wide
		// canvas gives 2; updateHitRadius runs right after so it follows the new scale.
		pointStore.scale = width / this.canvas.getWidth();
		pointStore.updateHitRadius();

		// The image is added first so the canvas draws on top of it.
		addActor(image);
		addActor(this.canvas);

		this.layoutCanvas();
	}

	public final void layoutCanvas() {
		float w = getWidth();
		float h = getHeight();
		if (this.image == null) {
			return;
		}
		image.setBounds(0, 0, w, h);
		if (this.canvas == null) {
			return;
		}
		// Makes the Image compute its fit-scaled area so the canvas covers exactly that area, e.g.
		// a 400x400 texture on an 800x600 stage gives a 600x600 area at x 100.
		image.layout();
		this.canvas.setBounds(image.getImageX(), image.getImageY(), image.getImageWidth(), image.getImageHeight());
	}

	@Override
	public void dispose() {
		super.dispose();
		// The canvas is disposed first, then clearTexture releases the image and texture.
		if (this.canvas != null) {
			this.canvas.dispose();
		}
		this.clearTexture();
	}

	@Override
	public void setActions(EditorCallback.Action... actions) {
		this.pendingPaths = actions;
		if (this.listener != null)
			this.listener.setActions(actions);
	}

	@Override
	public void setPoints(final List<Vector2> list) {
		if (this.listener != null)
			this.listener.setPoints(list);
	}


	@Override
	public boolean keyUp(int keycode) {
		// Only desktop builds react here; the stage's own keyUp still runs on every platform.
		switch (Gdx.app.getType()) {
			case Android:
				break;
			case Desktop: {
				switch (keycode) {
					case Input.Keys.R:
						if (this.canvas != null)
							this.canvas.canRedo();
						break;
					case Input.Keys.U:
						if (this.canvas != null)
							this.canvas.canUndo();
						break;
					case Input.Keys.SPACE:
						if (this.canvas != null)
							this.canvas.resetCamera();
						break;
					case Input.Keys.ENTER:
						if (this.canvas != null) {
							final Pixmap pixmap = this.canvas.toPixmap(false, false);
							// Renders the canvas to a pixmap, writes it to testPixmap.png and
							// frees the pixmap.
							PixmapIO.writePNG(new FileHandle("testPixmap.png"), pixmap);
							pixmap.dispose();
						}
						break;
					case Input.Keys.FORWARD_DEL:
						if (this.canvas != null)
							this.canvas.deleteSelected();
						break;
					// Each arrow key pans by 16 units, with the sign and axis shown for each key.
					case Input.Keys.UP:
						if (this.canvas != null)
							this.canvas.panCamera(0, -16);
						break;
					case Input.Keys.DOWN:
						if (this.canvas != null)
							this.canvas.panCamera(0, 16);
						break;
					case Input.Keys.LEFT:
						if (this.canvas != null)
							this.canvas.panCamera(16, 0);
						break;
					case Input.Keys.RIGHT:
						if (this.canvas != null)
							this.canvas.panCamera(-16, 0);
						break;
				}
			}
			case WebGL:
				break;
			case iOS:
				break;
		}
		return super.keyUp(keycode);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		switch (Gdx.app.getType()) {
			case Android:
				break;
			case Desktop: {
				if (this.canvas != null) {
					final Vector2 coords = this.canvas.parentToLocalCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
					// The zoom amount is amountY cast to int and then multiplied by 50, so a
					// scroll of 1 gives 50 and -1 gives -50.
					this.canvas.zoomCamera((int) coords.x, (int) coords.y, (int) amountY * 50);
				}
			}
			case WebGL:
				break;
			case iOS:
				break;
		}
		return super.scrolled(amountX, amountY);
	}
}
