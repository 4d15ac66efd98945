/*
 * Registers a component factory for point-of-interest entities and makes a PoiInstance, holding
 * only its entity, for each entity given a PoiDescriptor. The static block registers the factory
 * once, at class load, so typeId is fixed before any descriptor is built. It also lists the
 * transform and render components as required.
 */
package app.scene.points;

import app.ecs.Component;
import app.ecs.ComponentEngine;
import app.ecs.ComponentSystem;
import app.ecs.Entity;
import app.ecs.render.RenderComponents;
import engine.ecs.transform.TransformSystem;

public class PoiComponentSystem extends ComponentSystem<PoiComponentSystem.PoiDescriptor, PoiComponentSystem.PoiInstance> {

	public final static int typeId;
	public final static int[] requiredComponents;

	static {
		// One registry id serves as the descriptor id, the instance id and this system's component
		// id.
		typeId = ComponentEngine.registerFactory(PoiComponentSystem::new);
		requiredComponents = new int[] {
			TransformSystem.componentId,
			RenderComponents.RENDER_COMPONENT_ID
		};
	}

	public PoiComponentSystem(ComponentEngine registry) {
		super();
	}

	public static class PoiDescriptor extends ComponentSystem.ComponentDescriptor {

		public PoiDescriptor() {
			super(typeId);
		}

	}

	public static class PoiInstance implements Component {

		public final Entity entity;

		public PoiInstance(Entity entity) {
			this.entity = entity;
		}

		@Override
		public int getId() {
			return typeId;
		}

		/**
		 * The instance holds only its entity, so its lifecycle callbacks do nothing.
		 */
		@Override
		public void dispose() {
		}

		@Override
		public void pause() {
		}

		@Override
		public void resume() {
		}

		@Override
		public void onPause() {
		}

	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean accepts(Entity entity, ComponentSystem.Key descriptor) {
		// Accepts only descriptors of this type, once per entity: an entity that already has the
		// component is refused, so a second PoiDescriptor adds nothing.
		return !entity.hasComponent(typeId) && descriptor.id == typeId;
	}

	@Override
	public Component createRepresentation(Entity entity, PoiDescriptor descriptor) {
		return new PoiInstance(entity);
	}

	@Override
	public int[] getRequiredComponentIds() {
		return requiredComponents;
	}

	@Override
	public int getComponentId() {
		return typeId;
	}



}
