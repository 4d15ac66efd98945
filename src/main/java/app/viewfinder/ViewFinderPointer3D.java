/*
 * Builds a 3D view-finder pointer from three textured quads instead of a model file, and animates
 * it with a bounce. PointerFactory creates a floor quad, a semi-transparent shadow quad just above
 * it and an upright front quad. It takes their textures from the PointerComponent key or from its
 * own defaults, bundles the quads into a MultiDescriptor and passes that to the constructor. The
 * constructor adds a "bounce" animation that lifts the front quad and scales the shadow. It
 * addresses both quads by the ids the factory gave them.
 */
package app.viewfinder;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.MultiDescriptor;
import app.assets.descriptors.SourcedDescriptor;
import app.collections.InnerArray;
import app.ecs.Entity;
import app.graphics.math.Colors;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import app.render.model.node.NodeBase;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;
import app.util.ResourceHelper;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import graphics.texture.Texture2;
import graphics.texture.TextureRegion2;
import gfx.model.Component;
import gfx.model.Environment2.ExtendedEnvironment;
import model.data.Animation2;
import model.data.Animation2.Keyframe;
import model.data.Animation2.NodeAnimation2;

public final class ViewFinderPointer3D extends Representation3D {
	public static final long pointerType = Representation3D.registerStencil("ViewFinderPointer3D", new PointerFactory());

	public static class PointerComponent extends StencilPass.StencilKey {
		public final SourcedDescriptor targetTexture;
		public final SourcedDescriptor mainTexture;

		// A null texture makes the factory fall back to its default texture.
		public PointerComponent(SourcedDescriptor targetTexture, SourcedDescriptor mainTexture) {
			super(pointerType);
			this.targetTexture = targetTexture;
			this.mainTexture = mainTexture;
		}
	}

	public static class PointerFactory implements StencilFactory {
		public static final AssetDescriptor2 targetTexture = SourcedDescriptor.texture("3d/finder/pointer-01-cible.png", true);
		public static final AssetDescriptor2 mainTexture = SourcedDescriptor.texture("3d/finder/pointer-01-main.png", true);
		public static final AssetDescriptor2 shadowTexture = SourcedDescriptor.texture("3d/finder/pointer-01-ombre.png", true);

		@Override
		public Representation3D create(Entity entity, StencilKey key) {
			final PointerComponent pointerKey = (PointerComponent) key;
			final ResourceCache cache = (ResourceCache) entity.requireComponent(CacheSystem.componentId);

			// -- Add target/floor
			final ExtendedEnvironment floorEnv = new ExtendedEnvironment();
			floorEnv.id = "plane_floor";
			floorEnv.culled = true;
			floorEnv.matrix.setFrom(Colors.WHITE);
			floorEnv.vector.setVector(Vector32.Y);
			// This is a horizontal 1000 by 1000 quad at y = 0, with corners from -500 to 500 on X
			// and Z, facing +Y as set by the vector above.
			floorEnv.vectors[0] = new Vector32(-500f, 0f, -500f);
			floorEnv.vectors[1] = new Vector32(-500f, 0f, 500f);
			floorEnv.vectors[2] = new Vector32(500f, 0f, 500f);
			floorEnv.vectors[3] = new Vector32(500f, 0f, -500f);
			// A texture on the key replaces the default one, and both branches wrap the whole
			// texture in a TextureRegion2 whose uv bounds feed the ranges below.
			if(pointerKey.targetTexture != null) {
				final Texture2 t = cache.get(Texture2.class, pointerKey.targetTexture);
				floorEnv.material = new TextureRegion2(t);
			}
			else {
				final Texture2 t = cache.get(Texture2.class, targetTexture);
				floorEnv.material = new TextureRegion2(t);
			}
			// Each vertex gets one uv corner, in the same order as vectors: vertex 0 at (-500, 0,
			// -500) gets (uMin, vMax), vertex 1 gets (uMax, vMax), vertex 2 at (500, 0, 500) gets
			// (uMax, vMin) and vertex 3 gets (uMin, vMin), so the texture covers the quad once.
			// Reordering the vectors without these ranges would rotate or mirror the image.
			floorEnv.ranges[0] = new Vector22(floorEnv.material.uvMin.x, floorEnv.material.uvMax.y);
			floorEnv.ranges[1] = new Vector22(floorEnv.material.uvMax.x, floorEnv.material.uvMax.y);
			floorEnv.ranges[2] = new Vector22(floorEnv.material.uvMax.x, floorEnv.material.uvMin.y);
			floorEnv.ranges[3] = new Vector22(floorEnv.material.uvMin.x, floorEnv.material.uvMin.y);

			// -- Add shadow
			final ExtendedEnvironment shadowEnv = new ExtendedEnvironment();
			shadowEnv.id = "plane_shadow";
			shadowEnv.matrix.setFrom(Colors.WHITE);
			// At 60% opacity the floor texture stays visible through the shadow.
			shadowEnv.opacity = 0.6f;
			shadowEnv.culled = true;
			shadowEnv.vector.setVector(Vector32.Y);
			// The footprint is the same as the floor's, but at y = 1, so the two quads do not
			// share a plane.
			shadowEnv.vectors[0] = new Vector32(-500f, 1f, -500f);
			shadowEnv.vectors[1] = new Vector32(-500f, 1f, 500f);
			shadowEnv.vectors[2] = new Vector32(500f, 1f, 500f);
			shadowEnv.vectors[3] = new Vector32(500f, 1f, -500f);
			// The shadow always uses the factory's default texture, since the key has no field for
			// it.
			final Texture2 t2 = cache.get(Texture2.class, shadowTexture);
			shadowEnv.material = new TextureRegion2(t2);
			shadowEnv.ranges[0] = new Vector22(shadowEnv.material.uvMin.x, shadowEnv.material.uvMax.y);
			shadowEnv.ranges[1] = new Vector22(shadowEnv.material.uvMax.x, shadowEnv.material.uvMax.y);
			shadowEnv.ranges[2] = new Vector22(shadowEnv.material.uvMax.x, shadowEnv.material.uvMin.y);
			shadowEnv.ranges[3] = new Vector22(shadowEnv.material.uvMin.x, shadowEnv.material.uvMin.y);

			// -- Add front
			final ExtendedEnvironment frontEnv = new ExtendedEnvironment();
			frontEnv.id = "plane_front";
			frontEnv.culled = true;
			frontEnv.matrix.setFrom(Colors.WHITE);
			// This quad faces +Z and stands upright, with x from -500 to 500 and y from 0 to 1000
			// on the z = 0 plane, so its bottom edge lies along the floor's centre line.
			frontEnv.vector.setVector(Vector32.Z);
			frontEnv.vectors[0] = new Vector32(-500f, 0f, 0f);
			frontEnv.vectors[1] = new Vector32(500f, 0f, 0f);
			frontEnv.vectors[2] = new Vector32(500f, 1000f, 0f);
			frontEnv.vectors[3] = new Vector32(-500f, 1000f, 0f);
			if(pointerKey.mainTexture != null) {
				final Texture2 t = cache.get(Texture2.class, pointerKey.mainTexture);
				frontEnv.material = new TextureRegion2(t);
			}
			else {
				final Texture2 t = cache.get(Texture2.class, mainTexture);
				frontEnv.material = new TextureRegion2(t);
			}
			frontEnv.ranges[0] = new Vector22(frontEnv.material.uvMin.x, frontEnv.material.uvMax.y);
			frontEnv.ranges[1] = new Vector22(frontEnv.material.uvMax.x, frontEnv.material.uvMax.y);
			frontEnv.ranges[2] = new Vector22(frontEnv.material.uvMax.x, frontEnv.material.uvMin.y);
			frontEnv.ranges[3] = new Vector22(frontEnv.material.uvMin.x, frontEnv.material.uvMin.y);

			// The ids set above, plane_front and plane_shadow, are the ones the constructor's
			// animation targets, so renaming one here without the other leaves that track with no
			// node.
			final InnerArray<Component> multiComponents = new InnerArray<Component>(16);
			multiComponents.add(floorEnv);
			multiComponents.add(shadowEnv);
			multiComponents.add(frontEnv);

			// The descriptor's name is built by ResourceHelper from the ViewFinderPointer_ prefix,
			// and the three components become the pointer's model.
			final AssetDescriptor2 descriptor = new MultiDescriptor(ResourceHelper.build(ResourceHelper.newBuilder("ViewFinderPointer_")), multiComponents);
			return new ViewFinderPointer3D(entity, descriptor);
		}
	}

	public ViewFinderPointer3D(Entity entity, AssetDescriptor2 descriptor) {
		super(entity, descriptor);
		NodeBase pointerNode = model;

		Animation2 animation = new Animation2();
		animation.id = "bounce";
		NodeAnimation2 nodeAnimation = new NodeAnimation2();
		// Translation lifts the front quad by Y scaled by 200 at 0.75 and returns it to the
		// starting value at 1, so the rise takes three times as long as the drop.
		nodeAnimation.nodeId = "plane_front";
		nodeAnimation.translation = new InnerArray<Keyframe<Vector32>>(16);
		nodeAnimation.translation.add(new Keyframe<Vector32>(0f, new Vector32(0f)));
		Vector32 bounceTop = new Vector32(Vector32.Y);
		bounceTop.scale(200f);
		nodeAnimation.translation.add(new Keyframe<Vector32>(0.75f, bounceTop));
		nodeAnimation.translation.add(new Keyframe<Vector32>(1f, new Vector32(0f)));

		NodeAnimation2 nodeAnimation2 = new NodeAnimation2();
		nodeAnimation2.nodeId = "plane_shadow";
		nodeAnimation2.scale = new InnerArray<Keyframe<Vector32>>(16);
		// The shadow scale runs 1.3, 1, 1.3 at the same times as the lift, so it is smallest when
		// the front quad is highest.
		nodeAnimation2.scale.add(new Keyframe<Vector32>(0f, new Vector32(1.3f)));
		nodeAnimation2.scale.add(new Keyframe<Vector32>(0.75f, new Vector32(1f)));
		nodeAnimation2.scale.add(new Keyframe<Vector32>(1f, new Vector32(1.3f)));

		// Built but never attached to a node animation.
		InnerArray<Keyframe<Vector32>> scaleKeyframes = new InnerArray<Keyframe<Vector32>>(16);
		scaleKeyframes.add(new Keyframe<Vector32>(0f, new Vector32(0.7f)));
		scaleKeyframes.add(new Keyframe<Vector32>(0.75f, new Vector32(1f)));
		scaleKeyframes.add(new Keyframe<Vector32>(1f, new Vector32(0.7f)));
		animation.nodeAnimations.add(nodeAnimation);
		animation.nodeAnimations.add(nodeAnimation2);
		pointerNode.getGroup().setOptions(animation);
		// The literal "bounce" must equal animation.id for this lookup to match.
		pointerNode.getGroup().setIndex("bounce", -1);
	}
}
