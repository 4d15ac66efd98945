/*
 * Builds a flat, single-colour quad for the 3D stencil renderer. The static initializer registers
 * a factory under the name ColorQuad3D and keeps the returned id. A ColorQuad3DState carries that
 * id together with the quad's width, depth, colour and transform. The factory turns such a key
 * into an environment: it lays the four corners out in the local XZ plane, transforms them, and
 * wraps the result in a descriptor for a new ColorQuad3D.
 */
package scene.quad;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.MultiDescriptor;
import app.ecs.Entity;
import app.graphics.math.Color2;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;
import app.util.ResourceHelper;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import gfx.model.Environment2;

public final class ColorQuad3D extends Representation3D {

	public static final long typeId;

	static {
		// Runs once when the class loads, before any constructor can run, so ColorQuad3DState
		// always has a registered id to hand to StencilKey.
		typeId = Representation3D.registerStencil("ColorQuad3D",
				new ColorQuad3DFactory());
	}

	public ColorQuad3D(final Entity entity, final AssetDescriptor2 descriptor) {
		super(entity, descriptor);
	}

	public static final class ColorQuad3DState extends StencilKey {

		public final Color2 fill;
		public final float width;
		public final float depth;
		public final Matrix42 transform;

		/**
		 * The colour goes into the state's own Color2 through setFrom, but the transformation is
		 * kept by reference, so changing that matrix afterwards changes what create builds.
		 */
		public ColorQuad3DState(final float width, final float depth, final Matrix42 transformation,
				final Color2 color) {
			super(ColorQuad3D.typeId);
			this.fill = new Color2();
			this.width = width;
			this.depth = depth;

			this.fill.setFrom(color);
			this.transform = transformation;
		}
	}

	public static final class ColorQuad3DFactory implements StencilFactory {

		@Override
		public Representation3D create(final Entity entity,
				final StencilKey key) {
			// A key of any other StencilKey type fails this cast with a ClassCastException.
			final ColorQuad3DState state = (ColorQuad3DState) key;
			final Environment2 model = new Environment2();
			// Values 4 to 6 are the transformed Y axis, the quad's normal, stored as the model vector.
			final float[] values = state.transform.values;
			model.vector.setValues(values[4], values[5], values[6]);
			model.matrix.setFrom(state.fill);

			// a mirroring transform (negative determinant) needs the reversed winding order
			if (state.transform.determinant() > 0) {
				// Corners are centred on the origin in the local XZ plane: width 2 and depth 4
				// give (-1,0,-2), (-1,0,2), (1,0,2), (1,0,-2).
				model.vectors[0] = new Vector32(-state.width * 0.5f, 0,
						-state.depth * 0.5f);
				model.vectors[1] = new Vector32(-state.width * 0.5f, 0,
						state.depth * 0.5f);
				model.vectors[2] = new Vector32(state.width * 0.5f, 0,
						state.depth * 0.5f);
				model.vectors[3] = new Vector32(state.width * 0.5f, 0,
						-state.depth * 0.5f);
			} else {
				model.vectors[3] = new Vector32(-state.width * 0.5f, 0,
						-state.depth * 0.5f);
				model.vectors[2] = new Vector32(-state.width * 0.5f, 0,
						state.depth * 0.5f);
				model.vectors[1] = new Vector32(state.width * 0.5f, 0,
						state.depth * 0.5f);
				model.vectors[0] = new Vector32(state.width * 0.5f, 0,
						-state.depth * 0.5f);
			}

			// Corners move into world space only after the winding is chosen, so the determinant
			// test and this multiplication use the same matrix.
			for (final Vector32 vector : model.vectors) {
				vector.mul(state.transform);
			}

			final MultiDescriptor descriptor = new MultiDescriptor(ResourceHelper
					.finish(ResourceHelper.start("colorQuad_")), model);
			return new ColorQuad3D(entity, descriptor);
		}
	}

}
