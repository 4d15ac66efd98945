/*
 * Renders a point of interest as a screen-space sprite with a circular hit area. The nested
 * factory creates a ColorPointRender when the PoiType has no custom texture, otherwise a
 * TexturePointRender. It takes the texture from the entity's resource cache and places it at the
 * data's position. setPosition keeps the sprite's top-left screenBounds centered on the point.
 */
package app.ui.editor.draw;

import app.ecs.Entity;
import app.ecs.render.RenderComponent;
import app.ecs.render.RenderComponents;
import app.scene.points.PoiType;
import app.view.overlay.ScreenDensity;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import gfx.math.vector2.Vector22;
import graphics.texture.Texture2;
import graphics.texture.TextureRegion2;

public abstract class PointRender extends RenderComponent<PointRender.PointRenderComponent> {
	/**
	 * Registered once at class initialization; PointRenderComponent data carries this id.
	 */
	public static final long typeId = RenderComponent.register("ConfigPointRender", new PointRenderFactory());
	public final Vector22 screenBounds = new Vector22();
	public final float densityScale;
	public final TextureRegion2 sprite;
	public float alpha;
	public PoiType config;
	public float hitRadius;
	/** Display scale of the point, set by its PoiObj. */
	public float scale = 1f;

	/**
	 * The third argument sets the initial alpha; densityScale always comes from ScreenDensity.
	 */
	public PointRender(Texture2 tex, PoiType conf, float alpha) {
		densityScale = ScreenDensity.getDensityValue();
		sprite = new TextureRegion2(tex);
		this.alpha = alpha;
		this.config = conf;

		// For example, a 32-pixel-wide texture with density 2 gives a hitRadius of 18.
		hitRadius = (tex.getWidth() / 2f) + densityScale;
	}


	@Override
	public Vector22 getBounds() {
		return new Vector22(Float.valueOf(hitRadius));
	}

	/**
	 * Accepts touches up to 1.5 times hitRadius, compared in squared form; a radius of 18 accepts
	 * squared distances up to 729. Nearly transparent points (alpha at most 0.001) never match.
	 */
	@Override
	public boolean contains(float sx, float sy) {
		final float dx = position.x - sx;
		final float dy = position.y - sy;
		final float dsq = dy * dy + dx * dx;
		final float fDist = hitRadius * 1.5f;
		return alpha > 0.001f && dsq <= fDist * fDist;
	}

	@Override
	public boolean isEnabled() {
		return enabled && alpha > 0f;
	}

	/**
	 * For example, a 32x32 sprite at (100, 200) gets screenBounds (84, 184).
	 */
	@Override
	public void setPosition(float sx, float sy) {
		position.x = sx;
		position.y = sy;
		screenBounds.x = sx - sprite.regionWidth / 2f;
		screenBounds.y = sy - sprite.regionHeight / 2f;
	}

	@Override
	public void dispose() {

	}

	public static class PointRenderFactory implements RenderComponents.Factory {
		private PointRenderFactory() {
		}

		@Override
		public RenderComponent create(Entity entity, RenderComponents.Data data) {
			final PointRenderComponent configPoint = (PointRenderComponent) data;
			final ResourceCache cache = (ResourceCache) entity.getComponent(CacheSystem.componentId);
			final PoiType conf = configPoint.config;

			PointRender result;

			if (conf.customTexture == null) {
				final Texture2 t = cache.get(Texture2.class, conf.defaultTexture);
				// The data's densityScale is passed as the third argument, which PointRender
				// stores as alpha.
				result = new ColorPointRender(t, configPoint.config, configPoint.densityScale);
			} else {
				final Texture2 t = cache.get(Texture2.class, conf.customTexture);
				result = new TexturePointRender(t, configPoint.config, configPoint.densityScale);
			}
			result.setPosition(configPoint.position.x, configPoint.position.y);
			return result;
		}
	}

	public static class PointRenderComponent extends RenderComponents.Data {
		public final Vector22 position = new Vector22();
		public final PoiType config;
		public final float densityScale;

		public PointRenderComponent(PoiType config, float densityScale) {
			super(PointRender.typeId);
			this.config = config;
			this.densityScale = densityScale;
		}

		public void setPosition(float x, float y) {
			position.x = x;
			position.y = y;
		}
	}
}
