/*
 * Draws a point as its own texture at full opacity, with no prepared disc. render resets the
 * canvas color to white so the texture shows untinted.
 */
package app.ui.editor.draw;

import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;
import app.scene.points.PoiType;
import graphics.texture.Texture2;

public final class TexturePointRender extends PointRender {
	public TexturePointRender(Texture2 texture, PoiType config, float densityScale) {
		super(texture, config, densityScale);
	}

	@Override
	public void prepare(Pointer pointer, Canvas2 graphics) {

	}

	@Override
	public void render(Pointer pointer, Canvas2 graphics) {
		graphics.setColor(1f, 1f, 1f, 1f);
		graphics.drawTextureRegion(sprite, screenBounds.x, screenBounds.y, sprite.regionWidth, sprite.regionHeight);
	}
}
