/*
 * Draws every enabled render component onto one shared canvas, first in a shape pass and then in a
 * sprite pass. The system registers its factory when the class loads, and it requires the cache
 * system, which the engine creates first. Components come from builders found by the bit in a
 * RenderKey. Resizing passes the new size to the components and then to the canvas projection.
 */
package app.ecs.render;

import app.collections.InnerArray;
import app.ecs.Component;
import app.ecs.ComponentEngine;
import app.ecs.ComponentSystem;
import app.ecs.CompositeSystem;
import app.ecs.Entity;
import app.feature.TypeMismatchException;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;
import engine.ecs.cache.CacheSystem;
import shader.defaults.ShaderUtils;

import java.util.HashMap;

public class RenderSystem extends CompositeSystem<RenderSystem.RenderKey, RenderComponent> {

    public interface Builder<Key extends RenderKey> {

        RenderComponent<Key> create(Entity entity, Key key);

    }

    /**
     * Keyed by the bit that RenderComponent.register returns for a name. names holds the names in
     * bit order.
     */
    public static final HashMap<Long, Builder> builders = new HashMap<>();

    public static final InnerArray<String> names = new InnerArray<>(16);

    public static final int componentId = ComponentEngine.registerFactory(new ComponentEngine.Factory() {

        @Override
        public ComponentSystem create(ComponentEngine parent) {
            return new RenderComponents();
        }
    });

    public static final int[] requiredTypes = {

        CacheSystem.componentId

    };

    public final Canvas2 canvas = ShaderUtils.instantiate(Canvas2.class);

    public RenderSystem() {
        canvas.setScreenProjection();
    }

    @Override
    public boolean accepts(Entity entity, ComponentSystem.Key options) {
        // Rejects entities that already have a render component, and any key that is not a
        // RenderKey, so the cast to RenderKey in createRepresentation holds.
        return !entity.hasComponent(componentId) && options instanceof RenderKey;
    }

    @Override
    public void disposeComponents() {
        super.disposeComponents();

        canvas.dispose();
    }

    @Override
    public int[] getRequiredComponentIds() {
        return requiredTypes;
    }

    @Override
    public int getComponentId() {
        return componentId;
    }

    @Override
    public Component createRepresentation(Entity entity, RenderKey options) {
        // Here options.id is RenderKey's Long builder bit, which hides Key.id. An unregistered bit
        // yields null, and populate then adds nothing.
        return builders.containsKey(options.id) ? builders.get(options.id).create(entity, options) : null;
    }

    @Override
    public void renderSelf(Pointer pointer, boolean editor) {

        try {

            // Two passes: every enabled component prepares, the shapes are ended and the sprites begun, and
            // then every enabled component renders.
            canvas.beginShapes();
            canvas.enableBlending();

            for (Component item : components) {
                final RenderComponent component = (RenderComponent) item;
                if (component.isEnabled()) {
                    component.prepare(pointer, canvas);
                }
            }

            canvas.endShapes();
            canvas.beginSprites();

            canvas.enableBlending();

            for (Component item : components) {
                final RenderComponent component = (RenderComponent) item;
                if (component.isEnabled()) {
                    component.render(pointer, canvas);
                }
            }

            canvas.endSprites();
        } catch (TypeMismatchException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Components resize first. The canvas then takes the new projection, replacing the screen
        // projection set at construction.
        canvas.setProjection(width, height);
    }

    public static class RenderKey extends ComponentSystem.PassContext {

        public final Long id;

        public RenderKey(Long id) {
            // Key.id carries this system's id, while the class's own id field carries the builder
            // bit.
            super(componentId);
            this.id = id;
        }
    }
}
