/*
 * Declares an abstract drawing surface whose subclasses implement begin and end pairs for shape
 * and sprite batches, drawing of rectangles, circles, textures, texture regions and styled text,
 * plus color, blending, projection and disposal. No order of those calls is enforced here; any
 * such rule belongs to the subclass. renderRegion is the only concrete method, and it changes only
 * the current color, which then applies to whatever is drawn after it.
 */
package app.render.scene2;

import app.feature.style.Style;
import app.graphics.math.Color2;
import graphics.texture.Texture2;
import graphics.texture.TextureRegion2;

public abstract class Canvas2 {
    /**
     * Passes the color's channels to setColor in red, green, blue, alpha order.
     */
    public void renderRegion(Color2 color) {
        setColor(color.red, color.green, color.blue, color.alpha);
    }

    public abstract void beginShapes();

    public abstract void endSprites();

    public abstract void drawCircle(float x, float y, float radius);

    public abstract void endShapes();

    public abstract void drawTexture(Texture2 texture, float x, float y, float width, float height);

    public abstract void drawTextureRegion(TextureRegion2 region, float x, float y, float width, float height);

    public abstract void drawText(Style style, String text, float x, float y);

    public abstract void enableBlending();

    public abstract void beginSprites();

    public abstract void dispose();

    public abstract void setProjection(float canvasWidth, float canvasHeight);

    public abstract void drawRect(float originX, float originY, float width, float height);

    public abstract void setColor(float r, float g, float b, float alpha);

    public abstract void setScreenProjection();
}
