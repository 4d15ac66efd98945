package app.ecs;

import app.collections.InnerArray;

public abstract class ComponentSystem {

    public static class Key {

        public final Integer id;

        public Key(Integer id) {
            this.id = id;
        }

    }

    /**
     * Components this system created; they are disposed here and not by the entity.
     */
    public final InnerArray<Component> components = new InnerArray<>(16);

    public abstract boolean accepts(Entity entity, ComponentSystem.Key key);

    public abstract int getComponentId();

    public abstract int[] getRequiredTypes();

    public abstract Component createComponent(Entity entity, ComponentSystem.Key key);

    public abstract void init();

    public abstract void release();

    public void disposeComponents() {
        for (Component component : components) {
            component.dispose();
        }

        // Cleared after disposal so no disposed component stays reachable.
        components.clear();
    }

    public void pauseComponents() {
        for (Component c : components) {
            c.onPause();
        }
    }

    public void onEntityRemoved(Entity entity) {

        // The component is disposed only when both the entity and this system held it, so it is
        // never disposed twice.
        if (entity.hasComponent(getComponentId())) {
            Component comp = entity.getComponent(getComponentId());
            if (entity.removeComponent(getComponentId())) {
                if (components.remove(comp)) {
                    comp.dispose();
                }
            }
        }
    }
}
