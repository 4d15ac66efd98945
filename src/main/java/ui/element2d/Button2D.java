/*
 * Draws a texture as a button inside a three-pixel black frame and keeps a rectangle for pointer
 * hit tests. The render system builds it through Factory, which is registered under typeId when
 * the class loads, from a Data key carrying the texture. prepare paints the frame and a white
 * backing, and render then draws the texture over them. setPosition must run to place the hit
 * rectangle, since it is the only code that writes bounds.
 */
package ui.element2d;

import graphics.texture.Texture2;
import app.ecs.Entity;
import app.ecs.render.RenderComponent;
import app.ecs.render.RenderSystem;
import app.graphics.math.Vector4;
import app.graphics.math.Colors;
import gfx.math.vector2.Vector22;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;

public class Button2D extends RenderComponent<Button2D.Data> {
    public final static long typeId = RenderComponent.register("Button2D", new Factory());


    public Texture2 image;
    /**
     * Hit rectangle as x, y, width, height. It is sized from the image at the last setPosition
     * call, so assigning a new image does not resize it until setPosition runs again.
     */
    public final Vector4 bounds = new Vector4();

    private Button2D(Texture2 image){
        this.image = image;
    }

    @Override
    public Vector22 getBounds() {
        return new Vector22(bounds.z, bounds.w);
    }

    @Override
    public boolean contains(float x, float y) {
        // Edges count as inside, so a point exactly on the frame border is a hit.
        return bounds.x <= x && (bounds.x + bounds.z) >= x && bounds.y <= y && (bounds.y + bounds.w) >= y;
    }


    @Override
    public void prepare(Pointer pointer, Canvas2 canvas) {
        canvas.renderRegion(Colors.BLACK);
        canvas.drawRect(position.x - 3, position.y - 3, image.getWidth() + 6, image.getHeight() + 6);
        canvas.renderRegion(Colors.WHITE);
        canvas.drawRect(position.x, position.y, image.getWidth(), image.getHeight());

    }

    @Override
    public void render(Pointer pointer, Canvas2 canvas) {

        canvas.renderRegion(Colors.WHITE);
        canvas.drawTexture(image, position.x, position.y, image.getWidth(), image.getHeight());

        canvas.setColor(1, 1, 1, 1);

    }

    @Override
    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;

        int padding = 3;
        float width = image.getWidth() + padding * 2;
        float height = image.getHeight() + padding*2;


        // A 32x20 texture at (10, 10) gives bounds (7, 7, 38, 26), matching the framed area drawn
        // in prepare.
        bounds.x = x - padding;
        bounds.y = y - padding;
        bounds.z = width;
        bounds.w = height;
    }

    public static class Factory implements RenderSystem.Builder<Data> {
        private Factory() {}

        @Override
        public RenderComponent<Data> create(Entity parent, Data elementData) {
            Data data = (Data) elementData;
            return new Button2D(data.image);
        }
    }

    public static class Data extends RenderSystem.RenderKey {
        public final Texture2 image;

        public Data(Texture2 texture2) {
            super(typeId);
            this.image = texture2;
        }
    }
}
