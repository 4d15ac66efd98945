/*
 * Wraps a layout node tree so the render system can draw it. prepare has the panel draw its
 * background and render has it draw its foreground, and Factory builds the component from a Data
 * key holding the panel.
 */
package ui.element2d;

import app.ecs.Entity;
import app.ecs.render.RenderComponent;
import app.ui.layout.node.Node2;
import app.ecs.render.RenderSystem;
import gfx.math.vector2.Vector22;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;

public class UI2D extends RenderComponent<UI2D.Data> {

    public static final long typeId = RenderComponent.register("UI2D", new Factory());

    public final Node2 panel;

    public UI2D(Node2 panel) {
        this.panel = panel;
    }

    @Override
    public Vector22 getBounds() {
        // Returns the panel's own size vector, not a copy, so changing the result changes the
        // panel.
        return panel.size;
    }

    @Override
    public boolean contains(float x, float y) {
        // Always false, so pointer hit tests never select the panel through this component.
        return false;
    }

    @Override
    public void prepare(Pointer pointer, Canvas2 canvas) {
        panel.renderBackground(canvas);
    }

    @Override
    public void render(Pointer pointer, Canvas2 canvas) {
        panel.renderForeground(canvas);
    }


    public static class Data extends RenderSystem.RenderKey {
        public final Node2 panel;

        public Data(Node2 panel) {
            super(typeId);
            this.panel = panel;
        }

    }

    public static class Factory implements RenderSystem.Builder<Data> {
        private Factory() {}

        @Override
        public RenderComponent<Data> create(Entity parent, Data elementData) {
            Data data = (Data) elementData;
            return new UI2D(data.panel);
        }
    }
}
