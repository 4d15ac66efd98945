package ui.element2d;

import app.assets.descriptors.SourcedDescriptor;
import graphics.texture.Texture2;
import app.ecs.Entity;
import engine.ecs.cache.CacheSystem;
import engine.ecs.cache.ResourceCache;
import app.core.engine.kit.entity.ui.Element2D;
import app.core.engine.kit.entity.ui.spec.ElementData;
import app.core.engine.kit.entity.ui.spec.ElementFactory;
import gfx.math.vector2.Vector22;
import app.render.scene2.Canvas2;
import app.render.scene2.Pointer;

/**
 * Draws a cached texture as a quad at the element position; it never reports a hit.
 */
public class TextureQuad2D extends Element2D<TextureQuad2D.Data> {
    public final static long typeId = Element2D.register("TextureQuad2D", new Factory());


    public final Texture2 image;
    public final int width;
    public final int height;

    private TextureQuad2D(Texture2 image, int width, int height){
        this.image = image;
        this.width = width;
        this.height = height;
    }

    @Override
    public Vector22 getSize() {
        return new Vector22((float) width, (float) height);
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public void paintBackground(Pointer pointer, Canvas2 canvas) {

    }

    @Override
    public void paintForeground(Pointer pointer, Canvas2 canvas) {
        canvas.setTint(1,1,1,1);
        canvas.drawTexture(image, position.x, position.y, width, height);
    }

    public static class Factory implements ElementFactory {
        private Factory() {}

        @Override
        public Element2D createElement(Entity parent, ElementData elementData) {
            Data data = (Data) elementData;
            ResourceCache cache = (ResourceCache) parent.getComponent(CacheSystem.componentId);
            // getComponent is used here, so an entity without a cache component fails with a null
            // pointer on this line.
            Texture2 image = cache.get(Texture2.class, data.image);
            // A non-zero scale is the target height; the width keeps the texture's aspect ratio
            return data.scale == 0 ?
                    new TextureQuad2D(image, image.getWidth(), image.getHeight()) :
                    new TextureQuad2D(image, (int)(image.getWidth() / (float)image.getHeight() * data.scale), (int)data.scale);
        }
    }

    public static class Data extends ElementData {
        public final SourcedDescriptor image;

        /**
         * Zero (the default) keeps the texture's own pixel size.
         */
        public float scale;

        public Data(SourcedDescriptor sourcedDescriptor) {
            super(typeId);
            this.image = sourcedDescriptor;
        }
    }
}
