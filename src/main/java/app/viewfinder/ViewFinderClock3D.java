/*
 * Registers a stencil type for a 3D alarm-clock model and supplies the factory that builds it.
 * When ClockFactory is asked for a representation, it first requests the clock's textures from the
 * entity's resource cache. It then builds ViewFinderClock3D on the shared static model descriptor.
 * The constructor attaches one "rotate" animation that turns five named nodes around the Y axis
 * and selects it on the model's group.
 */
package app.viewfinder;

import app.assets.descriptors.AssetDescriptor2;
import app.assets.descriptors.ContentDescriptor;
import app.assets.descriptors.SourcedDescriptor;
import app.collections.InnerArray;
import app.ecs.Entity;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;
import app.render.model.node.NodeBase;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.render.stencil.StencilPass.StencilFactory;
import app.render.stencil.StencilPass.StencilKey;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import model.data.Animation2;
import model.data.Animation2.Keyframe;
import model.data.Animation2.NodeAnimation2;

public final class ViewFinderClock3D extends Representation3D {
	/**
	 * ClockComponent passes this id to its StencilKey superclass, which pairs each key with the
	 * factory registered here.
	 */
	public static final long clockType = Representation3D.registerStencil("ViewFinderClock3D", new ClockFactory());

	public static class ClockComponent extends StencilPass.StencilKey {
		public ClockComponent() {
			super(ViewFinderClock3D.clockType);
		}
	}

	public static class ClockFactory implements StencilFactory {
		public static final AssetDescriptor2 alarmModel = ContentDescriptor.textures("3d/finder/alarmclock_static.g3dj", null, true);
		public static final AssetDescriptor2[] alarmTextures = {
			SourcedDescriptor.texture("3d/finder/alarm_ao.jpg", true),
			SourcedDescriptor.texture("3d/finder/bureau01.jpg", true),
			SourcedDescriptor.texture("3d/finder/bureau01_blur_06.jpg", true),
			SourcedDescriptor.texture("3d/finder/grundge02.jpg", true),
			SourcedDescriptor.texture("3d/finder/shadow.jpg", true),
			SourcedDescriptor.texture("3d/finder/time.jpg", true),
		};

		@Override
		public Representation3D create(Entity entity, StencilKey key) {
			final ClockComponent clockKey = (ClockComponent) key;
			final ResourceCache cache = (ResourceCache) entity.requireComponent(CacheSystem.componentId);
			// Each texture is requested before the model is built, and the returned values are
			// ignored, so these calls matter only for what the cache does with each request.
			for(final AssetDescriptor2 ad : alarmTextures) cache.get(ad.type, ad);
			return new ViewFinderClock3D(entity, alarmModel);
		}
	}

	public ViewFinderClock3D(Entity entity, AssetDescriptor2 descriptor) {
		super(entity, descriptor);
		NodeBase clockNode = model;

		Animation2 animation = new Animation2();
		// These names must match node ids in the loaded model, and the loop bound of 5 must stay
		// equal to this array's length.
		final String[] nodeList = { "Sphere", "Timer.cadran", "Glass", "Cylinder.001", "Cube" };
		animation.id = "rotate";
		for(int i = 0; i < 5; i++) {
			String nodeId = nodeList[i];
			NodeAnimation2 nodeAnimation = new NodeAnimation2();
			nodeAnimation.nodeId = nodeId;
			nodeAnimation.rotation = new InnerArray<Keyframe<Quaternion2>>(16);
			// Keyframes half a time unit apart step the angle by 90 degrees: -180 at 0, -90 at
			// 0.5, 0 at 1, 90 at 1.5 and 180 at 2, so each node turns a full circle over 2 time
			// units.
			nodeAnimation.rotation.add(new Keyframe<Quaternion2>(0f, new Quaternion2(new Vector32(Vector32.Y), -180f)));
			nodeAnimation.rotation.add(new Keyframe<Quaternion2>(0.5f, new Quaternion2(new Vector32(Vector32.Y), -90f)));
			nodeAnimation.rotation.add(new Keyframe<Quaternion2>(1f, new Quaternion2(new Vector32(Vector32.Y), 0f)));
			nodeAnimation.rotation.add(new Keyframe<Quaternion2>(1.5f, new Quaternion2(new Vector32(Vector32.Y), 90f)));
			nodeAnimation.rotation.add(new Keyframe<Quaternion2>(2f, new Quaternion2(new Vector32(Vector32.Y), 180f)));
			animation.nodeAnimations.add(nodeAnimation);
		}
		clockNode.getGroup().setOptions(animation);
		// The animation is looked up by the same id given to setOptions just above.
		clockNode.getGroup().setIndex(animation.id, -1);
	}
}
