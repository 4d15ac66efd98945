/*
 * Contract for an entity: an optional parent, and components stored and looked up by an int id,
 * with an exception for a required component that is absent.
 */
package app.ecs;

public interface Entity {

    void addNewComponent(Component component);

    <ComponentType extends Component> ComponentType getComponent(int componentId);

    <ComponentType extends Component> ComponentType requireComponent(int componentId);

    Entity getParent();

    boolean hasComponent(int componentId);

    boolean removeComponent(int componentId);

    class MissingComponentException extends RuntimeException {
        public MissingComponentException(String msg) {
            super(msg);
        }
    }

}
