/*
 * Renders a block of text nodes keyed by integer index, with a backing rectangle described by a
 * Style. Callers fill a Data key with addChild, which also grows the style's extent. Factory then
 * copies the children and items into a new component that keeps the same Style object, so later
 * changes made through Data still reach prepare. prepare draws the backing rectangle from the
 * style, render asks each text node to draw its foreground, and getBounds measures the children's
 * extent.
 */
package ui.element2d;

import shader.defaults.ShaderUtils;
import app.render.scene.BitmapFontWrapper;
import app.collections.InnerArray;
import app.ecs.Entity;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import app.ecs.render.RenderComponent;
import app.ui.layout.node.TextNode;
import app.ecs.render.RenderSystem;
import app.graphics.math.Color2;
import app.graphics.math.Colors;
import gfx.math.vector2.Vector22;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;
import app.feature.style.StyleFactory;

import java.util.HashMap;
import java.util.Map;

public class TextImage2D extends RenderComponent<TextImage2D.Data> {

    public static final long typeId = RenderComponent.register("TextImage2D", new Factory());

    public final static Color2 borderColor = new Color2(0.8f,0.8f,0.8f,0.6f);



    public final Style style;
    /**
     * Keyed by the index passed to addChild; HashMap iteration order decides the order in which
     * render draws the nodes.
     */
    public final Map<Integer, TextNode> children = new HashMap<>();
    public final InnerArray<Item> items = new InnerArray<>(16);



    public TextImage2D (Style style) {
        this.style = style;
    }

    @Override
    public Vector22 getBounds() {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;

        Vector22 bounds = new Vector22(0f);
        for (Item item : items) {
            minX = Math.min(0, minX);
            minY = Math.min(0, minY);

            bounds.x = Math.max(0 ,bounds.x);
            bounds.y = Math.max(0 ,bounds.y);
        }
        // Tracks the smallest child origin and the farthest child corner, so the result is the
        // extent measured from the top-left-most child rather than from the origin.
        for (TextNode node : children.values()) {
            Vector22 nodeSize = node.size;

            minX = Math.min(node.position.x, minX);
            minY = Math.min(node.position.y, minY);

            bounds.x = Math.max(node.position.x + nodeSize.x ,bounds.x);
            bounds.y = Math.max(node.position.y + nodeSize.y ,bounds.y);
        }


        // A child at (5, 5) sized 20x10 gives 25x15 before this shift and 20x10 after; with no
        // children or items, the minimum is treated as 0 and the result is 0x0.
        if (minX == Float.MAX_VALUE) minX = 0;
        if (minY == Float.MAX_VALUE) minY = 0;
        bounds.x -= minX;
        bounds.y -= minY;
        return bounds;
    }

    @Override
    public void prepare(Pointer pointer, Canvas2 canvas) {
        // Only drawn once the style bounds have been extended by some content
        if (style.maxX != 0 && style.maxY != 0 && !Float.isInfinite(style.minX) && !Float.isInfinite(style.minY)) {
            canvas.renderRegion(style.color);
            canvas.drawRect(style.minX, style.minY, style.maxX, style.maxY);
        }
    }

    @Override
    public void render(Pointer pointer, Canvas2 canvas) {
        for (Item item : items) {
            canvas.setColor(1, 1, 1,1);
            canvas.drawTexture(null, 0, 0, 0,0);
        }
        for (TextNode node : children.values()) {
            node.drawForeground(canvas);
        }
    }



    /**
     * Returns null when no child was added under that index.
     */
    public TextNode getChild(int i) {
        return children.get(i);
    }

    public void applyScale(float scale) {
        // Passes the scale to each font's setAlpha; as in Data.setColor, every child font has to
        // be a BitmapFontWrapper or the cast throws.
        for (TextNode node : children.values()) {
            ((BitmapFontWrapper) node.font).setAlpha(scale);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        // Always false, so pointer hit tests never select this element.
        return false;
    }

    public static class Data extends RenderSystem.RenderKey {
        public final StyleFactory renderer = ShaderUtils.instantiate(StyleFactory.class);

        public final Map<Integer, TextNode> children = new HashMap<>();
        public final InnerArray<Item> items = new InnerArray<>(16);
        public final Style style = new Style();

        public int padding = 10;
        public int spacing = 15;
        public float scale = 1;

        public Data(app.feature.style.Style.Builder builder) {
            super(typeId);
            renderer.create(builder);
        }

        public float[] addChild(int i, TextNode child) {
            children.put(i, child);
            Vector22 size = child.size;
            // Widths take the maximum and heights stack. A 40x12 child with padding 10 extends
            // bounds by 50x22, so maxX becomes at least 50 and maxY grows by 22. Adding again
            // under an existing index replaces the node but still adds its height.
            extendBounds(size.x + padding, size.y + padding);
            return new float[]{size.x + padding, size.y + padding};
        }
        public void clear() {
            // Resets the key for reuse. The Style is cleared in place, so a component already
            // built from this key sees its extent reset too.
            this.children.clear();
            this.items.clear();
            style.clear();
        }

        public void extendBounds(float w, float h) {
            style.maxX = Math.max(w, style.maxX);
            style.maxY = style.maxY + h;
        }

        public void setColor(Color2 color) {
            // Each child's font must be a BitmapFontWrapper, otherwise the cast throws
            // ClassCastException.
            for (TextNode node : children.values()) {
                ((BitmapFontWrapper) node.font).font.setColor(color.red, color.green, color.blue, color.alpha);
            }
        }
    }


    public static class Item {

    }

    /**
     * minX starts at positive infinity, so prepare draws nothing until minX is set
     * elsewhere.
     */
    public static class Style {

        public Color2 color = Colors.BLACK;
        public float minX = Float.POSITIVE_INFINITY;
        public float minY = 0;
        public float maxX = 0;
        public float maxY = 0;

        public void clear() {
            color = Colors.BLACK;
            minX = Float.POSITIVE_INFINITY;
            minY = 0;
            maxX = 0;
            maxY = 0;
        }
    }


    public static class Factory implements RenderSystem.Builder<Data> {
        private Factory() {}

        @Override
        public RenderComponent<Data> create(Entity parent, Data elementData) {
            Data data = (Data) elementData;
            ResourceCache cache = (ResourceCache) parent.requireComponent(CacheSystem.componentId);
            for (Item item : data.items) {

            }

            // The style is shared with the Data rather than copied, while the children are copied
            // into the component's own map, so later addChild calls on the Data add no nodes to
            // this component.
            TextImage2D image = new TextImage2D(data.style);
            image.items.addAll(data.items);
            image.children.putAll(data.children);
            image.applyScale(data.scale);
            return image;
        }
    }

}
