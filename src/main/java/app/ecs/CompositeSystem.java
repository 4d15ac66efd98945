/*
 * A system whose components can be resized and which owns child systems drawn around its own
 * layer. Disposing its components also disposes the children's components and then drops the
 * children list.
 */
package app.ecs;

import app.collections.InnerArray;
import app.render.scene2.Pointer;

import java.util.List;

public abstract class CompositeSystem<Key extends ComponentSystem.Key, Value extends CompositeSystem.Resizable> extends ComponentSystem<Key, Value> {

    public interface Resizable extends Component {
        void resize(int width, int height);
    }

    public static abstract class ChildSystem<Key extends ComponentSystem.Key, Value extends ChildComponent> extends ComponentSystem<Key, Value> {
        public abstract void renderSelf(Pointer pointer, boolean editor);

        public abstract void render(Pointer pointer, boolean editor);
    }

    public static abstract class ChildComponent<Value extends Resizable, Parent extends ChildSystem> implements Component {
        public final Value value;
        public final Parent parent;

        public ChildComponent(Parent parent, Value value) {
            this.value = value;
            this.parent = parent;
        }
    }

    public final List<ChildSystem> children = new InnerArray<>(16);

    @Override
    public void onCreate() {}

    @Override
    public void disposeComponents() {
        super.disposeComponents();

        for (ChildSystem<?, ?> child : children) {
            child.disposeComponents();
        }
        // Children are dropped after disposal, so a later render no longer reaches them.
        children.clear();
    }

    /**
     * Example with children C1 and C2: C1.renderSelf, C2.renderSelf, this.renderSelf, then
     * C2.render, C1.render.
     */
    public void render(Pointer pointer, boolean editor) {
        for (ChildSystem system : children) {
            system.renderSelf(pointer, editor);
        }

        renderSelf(pointer, editor);

        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).render(pointer, editor);
        }
    }

    public abstract void renderSelf(Pointer pointer, boolean editor);

    public void resize(int width, int height) {

        // The cast holds because Value is bound to Resizable.
        for (Component component : components) {
            final Resizable resizable = (Resizable) component;

            resizable.resize(width, height);
        }
    }

    @Override
    public void onDestroy() {

    }
}
