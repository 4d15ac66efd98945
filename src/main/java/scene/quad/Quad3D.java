/*
 * Builds a textured or coloured quad for the 3D stencil renderer; the quad lies flat when its
 * stretch vector equals the Y axis and stands upright otherwise. A Quad3DState, tagged with the id
 * returned when Quad3DFactory is registered, supplies the size and offset plus either a colour or
 * a texture. The factory turns the state into an extended environment holding corners, UV ranges
 * and colour or texture settings. Only states from the seven-argument constructor get a
 * PelleRixData material, and getShader then returns that material in place of the base setting.
 */
package scene.quad;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.MultiDescriptor;
import app.ecs.Entity;
import app.graphics.math.Color2;
import app.render.shader4.SceneShaderPass.StencilSetting;
import app.render.shader.QuadTexture.PelleRixData;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;
import app.util.ResourceHelper;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import gfx.model.Environment2;
import graphics.texture.Texture2;
import graphics.texture.Texture2.TextureWrap;
import graphics.texture.TextureRegion2;

public final class Quad3D extends Representation3D {

	public static final long typeId;
	/**
	 * Null unless the factory built the quad from a textured state that also had a texture.
	 */
	public final PelleRixData material;

	static {
		typeId = Representation3D.registerStencil("Quad3D", new Quad3DFactory());
	}

	public Quad3D(final Entity entity, final AssetDescriptor2 descriptor, final PelleRixData material) {
		super(entity, descriptor);
		this.material = material;
	}

	// prefer the floor grid material when one was built
	@Override
	public StencilSetting getShader() {
		final StencilSetting setting = super.getShader();
		// Colour quads, and textures without the textured flag, have no material and so keep the
		// base setting.
		if (this.material != null) {
			return this.material;
		}
		return setting;
	}

	public static class Quad3DState extends StencilKey {
		public final Vector32 offset, size;
		public final float width, height;
		public final Texture2 texture;
		/**
		 * True only through the seven-argument constructor; it decides both the offset-based
		 * placement and whether a PelleRixData material is created.
		 */
		public final boolean textured;
		public final Color2 color;
		/**
		 * textureScale and repeatUv are set only by the seven-argument constructor and otherwise
		 * stay at 0 and false.
		 */
		public float textureScale;
		public boolean repeatUv;

		public Quad3DState(final float width, final float height,
				final Vector32 stretch, final Color2 color, final Vector32 offset) {
			super(Quad3D.typeId);
			this.offset = new Vector32(0);
			this.size = new Vector32(0);
			this.width = width;
			this.height = height;
			this.texture = null;
			this.color = color;
			this.size.setVector(stretch);
			this.offset.setVector(offset);
			this.textured = false;
		}
		/**
		 * Takes a texture but leaves textured false, so the factory ignores the offset for
		 * placement, builds no material and draws the texture at 0.4 opacity.
		 */
		public Quad3DState(final float width, final float height,
				final Vector32 stretch, final Texture2 texture, final Vector32 offset) {
			super(Quad3D.typeId);
			this.offset = new Vector32(0);
			this.size = new Vector32(0);
			this.width = width;
			this.height = height;
			this.texture = texture;
			this.color = null;
			this.size.setVector(stretch);
			this.offset.setVector(offset);
			this.textured = false;
		}

		public Quad3DState(final float width, final float height,
				final Vector32 stretch, final Texture2 texture, final Vector32 position,
				final float textureScale, final boolean repeatUv) {
			super(Quad3D.typeId);
			this.offset = new Vector32(0);
			this.size = new Vector32(0);
			this.width = width;
			this.height = height;
			this.texture = texture;
			this.color = null;
			this.size.setVector(stretch);
			this.offset.setVector(position);
			this.textureScale = textureScale;
			this.textured = true;
			this.repeatUv = repeatUv;
		}
	}

	public static class Quad3DFactory implements StencilFactory {
		@Override
		public Representation3D create(final Entity entity, final StencilKey key) {
			final Quad3DState state = (Quad3DState) key;
			final Environment2.ExtendedEnvironment environment = new Environment2.ExtendedEnvironment();
			final Vector32 position = new Vector32(0.0f);
			PelleRixData material = null;
			// The stretch vector serves as the quad's normal: only an exact match with Vector32.Y
			// lays the quad in the XZ plane.
			environment.vector.setVector(state.size);

			// Textured quads lift a flat quad to offset.y or push an upright one to offset.z;
			// untextured quads stay in a plane through the origin.
			if (state.textured) {
				if (environment.vector.equals(Vector32.Y)) {
					// Corner indices pair with the UV ranges set below: corner 0 (-w/2, z -h/2)
					// gets UV (0,0), 1 (-w/2, z +h/2) gets (0,1), 2 (+w/2, z +h/2) gets (1,1), and
					// 3 (+w/2, z -h/2) gets (1,0).
					environment.vectors[0] = new Vector32(position).add(-state.width / 2f , state.offset.y,
							-state.height / 2f);
					environment.vectors[3] = new Vector32(position).add(state.width / 2f, state.offset.y,
							-state.height / 2f);
					environment.vectors[1] = new Vector32(position).add(-state.width / 2f, state.offset.y,
							state.height / 2f);
					environment.vectors[2] = new Vector32(position).add(state.width / 2f, state.offset.y,
							state.height / 2f);
				} else {
					// Upright quads put corner 0 at the top left, so v grows downward: width 4 and
					// height 2 put corner 0 at (-2, 1, offset.z) and corner 1 at (-2, -1,
					// offset.z).
					environment.vectors[0] = new Vector32(position).add(-state.width / 2f , state.height / 2f,
							state.offset.z);
					environment.vectors[3] = new Vector32(position).add(state.width / 2f, state.height / 2f,
							state.offset.z);
					environment.vectors[1] = new Vector32(position).add(-state.width / 2f, -state.height / 2f,
							state.offset.z);
					environment.vectors[2] = new Vector32(position).add(state.width / 2f, -state.height / 2f,
							state.offset.z);
				}
			} else {
				if (environment.vector.equals(Vector32.Y)) {
					environment.vectors[0] = new Vector32(position).add(-state.width / 2f, 0,
							-state.height / 2f);
					environment.vectors[3] = new Vector32(position).add(state.width / 2f, 0,
							-state.height / 2f);
					environment.vectors[1] = new Vector32(position).add(-state.width / 2f, 0,
							state.height / 2f);
					environment.vectors[2] = new Vector32(position).add(state.width / 2f, 0,
							state.height / 2f);
				} else {
					environment.vectors[0] = new Vector32(position).add(-state.width / 2f , state.height / 2f,
							0);
					environment.vectors[3] = new Vector32(position).add(state.width / 2f, state.height / 2f,
							0);
					environment.vectors[1] = new Vector32(position).add(-state.width / 2f, -state.height / 2f,
							0);
					environment.vectors[2] = new Vector32(position).add(state.width / 2f, -state.height / 2f,
							0);
				}
			}
			environment.ranges[0] = new Vector22(0f, 0f);
			environment.ranges[3] = new Vector22(1f, 0f);
			environment.ranges[1] = new Vector22(0f, 1f);
			environment.ranges[2] = new Vector22(1f, 1f);
			environment.culled = true;

			if (state.texture != null) {
				// The wrap mode is set on the passed texture object itself, so every other holder
				// of that Texture2 sees repeat wrapping too.
				state.texture.setWrap(TextureWrap.REPEAT, TextureWrap.REPEAT);

				// the texture repeats once per materialSize units
				final int gx = Quad3D.materialSize, gy = Quad3D.materialSize;
				// sx and sy count tiles across the quad: a width of 1000 gives sx = 1000 / 500 =
				// 2, so the texture appears twice along X.
				final float sx = state.width / gx, sy = state.height / gy;
				environment.material = new TextureRegion2(state.texture, 0, 0, gx, gy);
				environment.material.setUV(sx, sy, 0, 0);
				// Texture quads set the colour matrix to all ones, while the colour branch below
				// copies the state's colour into it instead.
				environment.depthTest = false;
				environment.matrix.set(1.0f, 1.0f, 1.0f, 1.0f);
				if (!state.textured) {
					environment.opacity = 0.4f;
				}
				if (state.textured) {
					material = new PelleRixData();
					// center holds the state's offset vector itself, not a copy, so later changes
					// to that offset reach the material.
					material.center = state.offset;
					material.haloSize = state.textureScale;
					material.isBelow = state.repeatUv;
					material.tile = new Vector22(sx, sy);
				}
			} else if (state.color != null) {
				environment.matrix.setFrom(state.color);
				environment.opacity = state.color.alpha;
			}
			final MultiDescriptor descriptor = new MultiDescriptor(ResourceHelper
					.finish(ResourceHelper.start("Quad_")), environment);
			return new Quad3D(entity, descriptor, material);
		}
	}

	/**
	 * Edge length in world units of one texture tile, used for both axes.
	 */
	private static final int materialSize = 500;
}
