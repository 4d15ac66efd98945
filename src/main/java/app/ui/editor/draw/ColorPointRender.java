/*
 * Draws a point marker whose outline and sprite use the colors of its PoiType. prepare paints the
 * disc, then render draws the sprite tinted over it.
 */
package app.ui.editor.draw;

import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;
import app.graphics.math.Color2;
import app.scene.points.PoiType;
import graphics.texture.Texture2;

public class ColorPointRender extends PointRender {
	public ColorPointRender(Texture2 texture, PoiType config, float densityScale) {
		super(texture, config, densityScale);
	}

	/**
	 * The back disc is drawn second and is densityScale smaller, so the front color shows as a
	 * ring. For example, a hitRadius of 18 with a densityScale of 2 leaves a 2-unit ring outside
	 * radius 16.
	 */
	@Override
	public void prepare(Pointer pointer, Canvas2 graphics) {
		// draws base color disc
		{
			final Color2 front = config.front;
			graphics.setColor(front.red, front.green, front.blue, alpha);
			graphics.drawCircle(position.x, position.y, hitRadius);

			final Color2 back = config.back;
			graphics.setColor(back.red, back.green, back.blue, alpha);
			graphics.drawCircle(position.x, position.y, hitRadius - densityScale);
		}
	}

	@Override
	public void render(Pointer input, Canvas2 graphics) {
		// draws the sprite tinted with the front color
		{
			final Color2 front = config.front;
			graphics.setColor(front.red, front.green, front.blue, alpha);
			graphics.drawTextureRegion(sprite, screenBounds.x, screenBounds.y, sprite.regionWidth, sprite.regionHeight);
			// Restores opaque white so later draws on the same canvas are not tinted.
			graphics.setColor(1f, 1f, 1f, 1f);
		}
	}
}
