/*
 * Marks a pixel rectangle of a texture and stores it as normalized UV corners plus a pixel size.
 * Both constructors create the UV vectors, then call setRegion. setRegion turns pixels into UVs
 * and passes them to setUV. setUV computes a rounded pixel size from the UVs, and setRegion then
 * overwrites it with the exact absolute width and height.
 */
package graphics.texture;

import gfx.math.vector2.Vector22;

public class TextureRegion2 {

    public final Vector22 uvMin;
    public final Vector22 uvMax;
    public Texture2 texture;
    public int regionWidth, regionHeight;

    public TextureRegion2(final Texture2 texture,
                          final int x, final int y,
                          final int width,
                          final int height) {

        this.uvMin = new Vector22();
        this.uvMax = new Vector22();

        this.texture = texture;

        setRegion(x, y, width, height);
    }

    public TextureRegion2(final Texture2 texture) {

        this.uvMin = new Vector22();
        this.uvMax = new Vector22();

        this.texture = texture;

        setRegion(0, 0, texture.getWidth(), texture.getHeight());
    }

    public void setRegion(final int x, final int y,final int width, final int height) {

        // Divides by the texture size, so the texture must be set before this runs and must have a
        // non-zero width and height.
        float invTexWidth = 1f / this.texture.getWidth();
        float invTexHeight = 1f / this.texture.getHeight();

        setUV(x * invTexWidth, y * invTexHeight, (x + width) * invTexWidth, (y + height) * invTexHeight);

        this.regionWidth = Math.abs(width);
        this.regionHeight = Math.abs(height);

    }

    public void setUV(float u, float v, float u2, float v2) {

        final int texWidth = this.texture.getWidth();
        final int texHeight = this.texture.getHeight();
        this.regionWidth = Math.round(Math.abs(u2 - u) * texWidth);
        this.regionHeight = Math.round(Math.abs(v2 - v) * texHeight);

        // For a 1x1 region, adjust UVs toward the pixel center.
        if (this.regionWidth == 1 && this.regionHeight == 1) {

            float adjustX = 0.25f / texWidth;

            u += adjustX;
            u2 -= adjustX;

            float adjustY = 0.25f / texHeight;

            v += adjustY;
            v2 -= adjustY;
        }

        // The V axis is stored flipped.
        uvMin.x = u;
        // For example, a v of 0.25 is stored as 0.75.
        uvMin.y = 1 - v;

        uvMax.x = u2;
        uvMax.y = 1 - v2;
    }
}
