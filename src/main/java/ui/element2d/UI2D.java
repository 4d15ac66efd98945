package ui.element2d;

import app.ecs.Entity;
import app.core.engine.kit.entity.ui.Element2D;
import app.ui.layout.node.Node2;
import app.core.engine.kit.entity.ui.spec.ElementData;
import app.core.engine.kit.entity.ui.spec.ElementFactory;
import gfx.math.vector2.Vector22;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;

/**
 * Wraps a Node2 panel so it can be placed as a 2D element; painting goes to the panel and hits are
 * never reported.
 */
public class UI2D extends Element2D<UI2D.Data> {

    public static final long typeId = Element2D.register("UI2D", new Factory());

    public final Node2 panel;

    public UI2D(Node2 panel) {
        this.panel = panel;
    }

    @Override
    public Vector22 getSize() {
        // Returns the panel's own vector, so callers that modify it change the panel's size.
        return panel.size;
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public void paintBackground(Pointer pointer, Canvas2 canvas) {
        panel.renderBackground(canvas);
    }

    @Override
    public void paintForeground(Pointer pointer, Canvas2 canvas) {
        panel.renderForeground(canvas);
    }


    public static class Data extends ElementData {
        public final Node2 panel;

        public Data(Node2 panel) {
            super(typeId);
            this.panel = panel;
        }

    }

    public static class Factory implements ElementFactory {
        private Factory() {}

        @Override
        public Element2D createElement(Entity parent, ElementData elementData) {
            // The cast fails if the data carries a different type id; the panel is shared, not
            // copied.
            Data data = (Data) elementData;
            return new UI2D(data.panel);
        }
    }
}
