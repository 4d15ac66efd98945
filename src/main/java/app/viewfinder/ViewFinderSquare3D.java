/*
 * Registers a stencil type whose factory builds a representation on the fixed square.g3dj model,
 * with no animation or textures of its own.
 */
package app.viewfinder;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.ContentDescriptor;
import app.ecs.Entity;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;

public final class ViewFinderSquare3D extends Representation3D {
	public static final AssetDescriptor2 squareModel = ContentDescriptor.textures("3d/finder/square.g3dj", null, true);
	public static final long squareType = Representation3D.registerStencil("ViewFinderSquare3D", new SquareFactory());

	public static class SquareFactory implements StencilFactory {
		@Override
		public Representation3D create(Entity entity, StencilKey key) {
			// The key carries only its type, so every square gets the same shared squareModel
			// descriptor.
			final SquareComponent squareKey = (SquareComponent) key;
			return new ViewFinderSquare3D(entity, squareModel);
		}
	}

	public static class SquareComponent extends StencilKey {
		public SquareComponent() {
			super(squareType);
		}
	}

	public ViewFinderSquare3D(Entity entity, AssetDescriptor2 square) {
		super(entity, square);
	}
}
