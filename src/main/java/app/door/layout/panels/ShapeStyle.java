/*
 * Holds shape drawing settings that are read once from subclass getters at construction, with
 * point size and line width scaled by screen density; the renderer, if set, is disposed along with
 * the style.
 */
package app.door.layout.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Disposable;

public abstract class ShapeStyle implements Disposable {
	public enum FillMode {
		FILLED_SHAPE,
		LINES
	}

	public ShapeRenderer renderer;

	public final float pointSize;

	public final float lineWidth;

	public final Color primaryColor;

	public final Color secondaryColor;

	public final Color fillColor;

	public ShapeStyle() {
		// The abstract getters run inside this constructor, before subclass field initializers, so
		// they must not rely on subclass fields; e.g. a point size of 4 at density 2 becomes 8.
		this.pointSize = this.getPointSize() * Gdx.graphics.getDensity();
		this.lineWidth = this.getLineWidth() * Gdx.graphics.getDensity();
		this.primaryColor = this.getPrimaryColor();
		this.secondaryColor = this.getSecondaryColor();
		this.fillColor = this.getFillColor();
	}

	public abstract float getPointSize();

	public abstract float getLineWidth();

	public abstract Color getPrimaryColor();

	public abstract Color getSecondaryColor();

	public abstract Color getFillColor();

	public abstract FillMode getMode();

	@Override
	public void dispose() {
		if (this.renderer != null) {
			this.renderer.dispose();
		}
	}
}
