/*
 * A single shared engine creates systems on demand from registered factories, creating each
 * system's required systems first. It also fills entities with components from the systems already
 * created. A factory's registration index is its id. getSystem creates systems, while findSystem,
 * populate and removeEntity only see existing ones, so getSystem must run before entities are
 * populated.
 */
package app.ecs;

import app.collections.InnerArray;

import java.util.List;

public class ComponentEngine {

    public interface Factory {
        ComponentSystem create(ComponentEngine parent);
    }

    public static final List<Factory> factories = new InnerArray<>(16);
    public static ComponentEngine instance;

    public static ComponentEngine getInstance() {
        if (instance == null) {
            instance = new ComponentEngine();
        }

        return instance;
    }

    public static Entity createEntity(ComponentSystem.Key key) {

        final ComponentEngine engine = getInstance();
        final Entity result = new SimpleEntity(null);

        engine.populate(result, key);

        return result;
    }

    public static int registerFactory(Factory factory) {
        factories.add(factory);
        // The returned index is the factory's id. resolveSystem finds an existing system by
        // comparing this index with getComponentId, so the system should report the same id.
        return factories.size() - 1;
    }

    public final InnerArray<ComponentSystem> systems = new InnerArray<>(16);

    public static void removeEntity(Entity entity) {
        for (ComponentSystem system : getInstance().systems) {
            system.onEntityRemoved(entity);
        }
    }

    /**
     * The detector holds the ids on the current creation path. Example: A requires B and B
     * requires A. getSystem(A) creates A and pushes it, then creates B and pushes it. Resolving A
     * again finds A in the detector and throws, because that check runs before the lookup in
     * systems.
     */
    public ComponentSystem resolveSystem(int id, InnerArray<Integer> cycleDetector) {

        for (Integer other : cycleDetector) {
            if (other.equals(id)) {
                throw new RuntimeException("Recursive dependencies in the component engine creation");
            }
        }

        for (ComponentSystem system : systems) {
            if (system.getComponentId() == id) {
                return system;
            }
        }

        final ComponentSystem serialiser = factories.get(id).create(this);

        systems.add(serialiser);

        cycleDetector.add(serialiser.getComponentId());

        final int[] requiredIds = serialiser.getRequiredComponentIds();

        for (int requiredId : requiredIds) {
            resolveSystem(requiredId, cycleDetector);
        }

        // The id is boxed so that remove(Object) drops the id value rather than the element at
        // that index.
        cycleDetector.remove(Integer.valueOf(serialiser.getComponentId()));

        // onCreate runs only after every required system exists, so dependencies are created
        // first.
        serialiser.onCreate();

        return serialiser;
    }

    public ComponentSystem getSystem(Integer id) {
        return resolveSystem(id, new InnerArray<Integer>(16));
    }

    public <Engine extends ComponentSystem> Engine findSystem(int id) {
        for (ComponentSystem engine : systems) {
            if (engine.getComponentId() == id) {
                return (Engine) engine;
            }
        }
        return null;
    }

    public Entity populate(Entity entity, ComponentSystem.Key options) {
        for (ComponentSystem engine : systems) {

            final Component component;

            if (engine.accepts(entity, options)) {
                component = engine.createRepresentation(entity, options);

                if (component != null) {
                    engine.components.add(component);
                }

            } else {
                component = null;
            }

            if (component != null) {
                entity.addNewComponent(component);
            }

        }

        return entity;
    }
}
