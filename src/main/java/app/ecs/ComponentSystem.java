package app.ecs;

import app.collections.InnerArray;
import app.render.scene2.Pointer;

public abstract class ComponentSystem<K extends ComponentSystem.Key, V extends Component> {

    public static class Key {

        public final Integer id;

        public Key(Integer id) {
            this.id = id;
        }

    }

    /**
     * A key that names, by its type id, the system that is to build the entity's component. The
     * render passes get it as their context when they build theirs for the same entity.
     */
    public static class ComponentDescriptor extends PassContext {

        public ComponentDescriptor(int typeId) {
            super(typeId);
        }
    }

    /**
     * The key handed to a render pass when it builds an entity's component: every key that an
     * entity is populated with reaches the passes, so each key type is one.
     */
    public static class PassContext extends Key {

        public PassContext(int id) {
            super(id);
        }
    }

    /**
     * A component that a system builds for an entity.
     */
    public interface Element extends Component {
    }

    /**
     * What a render pass builds for an entity.
     */
    public interface Representation extends Element {
    }

    /**
     * A component that follows the view's size.
     */
    public interface Lifecycle extends Element {
        void resize(int width, int height);
    }

    /**
     * A pass's component for one entity: the pass that owns it and the component it draws.
     */
    public abstract static class PassComponent<C, O extends ComponentSystem> implements Representation {
        public final O owner;
        public final C component;

        public PassComponent(O owner, C component) {
            this.owner = owner;
            this.component = component;
        }
    }

    /**
     * A render pass: around the scene's render it sets up, draws, draws its overlay and tears down.
     */
    public abstract static class Base<K extends Key, V extends Element> extends ComponentSystem<K, V> {

        public void setup() {
        }

        public void preRender(Pointer pointer, boolean inFocus) {
        }

        public void renderOverlay(Pointer pointer, boolean inFocus) {
        }

        public void teardown() {
        }

        public void cleanup() {
        }

        public void clear() {
        }
    }

    /**
     * Components this system created; they are disposed here and not by the entity.
     */
    public final InnerArray<V> components = new InnerArray<>(16);

    /**
     * Asked with every key an entity is populated with, so it takes any key.
     */
    public abstract boolean accepts(Entity entity, Key key);

    public abstract int getComponentId();

    public abstract int[] getRequiredComponentIds();

    public abstract Component createRepresentation(Entity entity, K key);

    /**
     * Called once the engine has created the system and the systems it requires.
     */
    public void onCreate() {
    }

    public void onDestroy() {
    }

    /** Runs before any system's update (EditorScene.updateAll). */
    public void preUpdate() {
    }

    public void update() {
    }

    /** Runs after every system's update. */
    public void postUpdate() {
    }

    public void render(Pointer pointer, boolean inFocus) {
    }

    public void dispose() {
        disposeComponents();
    }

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
