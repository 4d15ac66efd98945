/*
 * Mutable RGBA color held as four float channels and treated as a 4-component vector for squared
 * length, squared distance and scaling. set writes every channel and returns this for chaining.
 * setFrom, scl and the float constructors all go through set.
 */
package app.graphics.math;

import gfx.math.VectorBase;

public class Color2 extends GenericVector {
    public float red, green, blue, alpha;

    public Color2() {}
    
    public Color2(Float r, Float g, Float b, Float a) {
        set(r,g,b,a);
    }
    
    public Color2 set(float r, float g, float b, float a) {
        red = r;
        green = g;
        blue = b;
        alpha = a;
        
        return this;
    }
    
    public Color2 setFrom(Color2 o) {
        return set(o.red, o.green, o.blue, o.alpha);
    }

    public Color2(Float val) { set(val,val,val,val); }
    
    /**
     * Unpacks 0xRRGGBBAA one byte per channel, dividing each by 255, so 0x00FF00FF gives 0,1,0,1.
     */
    public Color2(int rgba) {
        red   = ((int)(rgba & 0xFF000000) >>> 24) / 255f;
        green = ((int)(rgba & 0x00FF0000) >>> 16) / 255f;
        blue  = ((int)(rgba & 0x0000FF00) >>> 8 ) / 255f;
        alpha = ((int)(rgba & 0x000000FF) >>> 0)  /  255f;
    }

    @Override
    public float len2() {
        return red*red + green*green + blue*blue + alpha*alpha;
    }

    @Override
    public float dst2(VectorBase v) {
        // The cast means passing any other VectorBase type throws ClassCastException.
        final Color2 c = (Color2) v;
        final float dr = red - c.red;
        final float dg = green - c.green;
        final float db = blue - c.blue;
        final float da = alpha - c.alpha;

        return dr*dr + dg*dg + db*db + da*da;
    }

    @Override
    public VectorBase scl(float scalar) {
        // Scales all four channels in place, alpha included, and returns this.
        return set(red * scalar, green * scalar, blue * scalar, alpha * scalar);
    }

    public Color2 cpy() {
        return new Color2(red, green, blue, alpha);
    }
}
