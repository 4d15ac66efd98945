/*
 * Draws a texture from the resource cache as a quad at a fixed size. Factory resolves the Data
 * key's descriptor through the parent entity's ResourceCache and fixes width and height at
 * creation, either the texture's own size or a size derived from scale. render then draws the
 * texture at the component's position with a plain white tint, and prepare draws nothing.
 */
package ui.element2d;

import app.assets.descriptors.SourcedDescriptor;
import graphics.texture.Texture2;
import app.ecs.Entity;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import app.ecs.render.RenderComponent;
import app.ecs.render.RenderSystem;
import gfx.math.vector2.Vector22;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;

public class TextureQuad2D extends RenderComponent<TextureQuad2D.Data> {
    public final static long typeId = RenderComponent.register("TextureQuad2D", new Factory());


    public final Texture2 image;
    public final int width;
    public final int height;

    private TextureQuad2D(Texture2 image, int width, int height){
        this.image = image;
        this.width = width;
        this.height = height;
    }

    @Override
    public Vector22 getBounds() {
        return new Vector22((float) width, (float) height);
    }

    @Override
    public boolean contains(float x, float y) {
        // Always false, so pointer hit tests never select this quad.
        return false;
    }

    @Override
    public void prepare(Pointer pointer, Canvas2 canvas) {

    }

    @Override
    public void render(Pointer pointer, Canvas2 canvas) {
        canvas.setColor(1,1,1,1);
        canvas.drawTexture(image, position.x, position.y, width, height);
    }

    public static class Factory implements RenderSystem.Builder<Data> {
        private Factory() {}

        @Override
        public RenderComponent<Data> create(Entity parent, Data elementData) {
            Data data = (Data) elementData;
            ResourceCache cache = (ResourceCache) parent.getComponent(CacheSystem.componentId);
            Texture2 image = cache.get(Texture2.class, data.image);
            // A non-zero scale is the target height; the width keeps the texture's aspect ratio
            return data.scale == 0 ?
                    new TextureQuad2D(image, image.getWidth(), image.getHeight()) :
                    new TextureQuad2D(image, (int)(image.getWidth() / (float)image.getHeight() * data.scale), (int)data.scale);
        }
    }

    public static class Data extends RenderSystem.RenderKey {
        public final SourcedDescriptor image;

        /**
         * Zero, the default, keeps the texture's pixel size; otherwise it is the target height.
         * For a 64x32 texture and scale 20, width is 64 / 32 * 20 = 40 and height is 20.
         * Fractional results are truncated by the int casts.
         */
        public float scale;

        public Data(SourcedDescriptor sourcedDescriptor) {
            super(typeId);
            this.image = sourcedDescriptor;
        }
    }
}
