package app.render.scene2;

import app.feature.style.Style;
import app.graphics.math.Color2;
import graphics.texture.Texture2;
import graphics.texture.TextureRegion2;

/**
 * Base for drawing backends. Subclasses supply every primitive, and renderRegion is the only
 * shared behaviour.
 */
public abstract class Canvas2 {
    /**
     * Passes the color's channels to drawQuad in red, green, blue, alpha order.
     */
    public void renderRegion(Color2 color) {
        drawQuad(color.red, color.green, color.blue, color.alpha);
    }

    public abstract void begin();

    public abstract void end();

    public abstract void setTint(float red, float green, float blue);

    public abstract void flush();

    public abstract void drawTexture(Texture2 texture, float x, float y, float width, float height);

    public abstract void drawTextureRegion(TextureRegion2 region, float x, float y, float width, float height);

    public abstract void drawText(Style style, String text, float x, float y);

    public abstract void reset();

    public abstract void pushMatrix();

    public abstract void popMatrix();

    public abstract void translate(float x, float y);

    public abstract void setViewport(float x, float y, float width, float height);

    public abstract void drawQuad(float red, float green, float blue, float alpha);

    public abstract void clear();
}
