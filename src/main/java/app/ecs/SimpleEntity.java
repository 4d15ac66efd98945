/*
 * Map-backed entity that stores each component under its own getId value and keeps an optional
 * parent.
 */
package app.ecs;

import java.util.HashMap;

public class SimpleEntity implements Entity {

    private final Entity parent;
    public final HashMap<Integer, Component> componentHashMap = new HashMap<>();

    public SimpleEntity(Entity parent) {
        this.parent = parent;
    }

    @Override
    public void addNewComponent(Component component) {
        // Components are keyed by their own id, so adding a second component with the same id
        // replaces the first.
        componentHashMap.put(component.getId(), component);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <ComponentType extends Component> ComponentType getComponent(int componentId) {
        // Returns null when no component is stored under the id. The cast is unchecked, so a wrong
        // type only surfaces as a ClassCastException where the caller assigns the result.
        return (ComponentType) componentHashMap.get(componentId);
    }

    @Override
    public Entity getParent() {
        return parent;
    }

    @Override
    public boolean hasComponent(int componentId) {
        return componentHashMap.containsKey(componentId);
    }

    @Override
    public boolean removeComponent(int componentId) {
        // True only if a non-null component was stored under the id.
        return componentHashMap.remove(componentId) != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <ComponentType extends Component> ComponentType requireComponent(int componentId) {

        final Component component = getComponent(componentId);

        if (component == null) {
            throw new MissingComponentException("Component is missing !");
        }

        return (ComponentType) component;
    }

}
