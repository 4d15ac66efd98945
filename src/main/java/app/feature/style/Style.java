/*
 * Declares the Style interface, whose nested Builder carries text-drawing settings: text, size,
 * colors, border width and color, offsets and an enabled flag. The factories chain of to ofSized
 * to build, and build fills defaults for missing or out-of-range inputs.
 */
package app.feature.style;

import app.graphics.math.Color2;
import app.graphics.math.Colors;

public interface Style {
    
    class Builder {
        public final String text;
        public int offsetX, offsetY, size;
        public Color2 color, shadowColor;
        public float width;
        public boolean enabled;
        
        public Color2 borderColor = Colors.BLACK;
        
        public static Builder of(String text) {
            return ofSized(text, 0, null);
        }
        
        public static Builder ofSized(String text, int size, Color2 color) {
            return build(text, size, color, 0f, null, false);
        }
        
        public static Builder build(String text, int size, Color2 color,
                float width, Color2 borderColor, boolean enabled) {
            final Builder builder = new Builder(text);
            
            // Zero or negative size falls back to 16, so of("x") passes 0 and ends with size 16.
            builder.size = (size <= 0) ? 16 : size;
            builder.color = (color == null) ? Colors.WHITE : color;
    
            // Negative width becomes 0, and so does NaN, because NaN >= 0 is false.
            builder.width = (width >= 0) ? width : 0;
            builder.borderColor = (borderColor == null) ? Colors.BLACK : borderColor;
            
            builder.enabled = enabled;
            
            // Math.max(0, 0) is 0, so both offsets start at zero.
            builder.offsetX = Math.max(0, 0);
            builder.offsetY = Math.max(0, 0);
            
            // Each builder gets its own shadow Color2, so changing one builder's shadow leaves the
            // others alone.
            builder.shadowColor = new Color2(0f,0f,0f, 0.75f);
            return builder;
        }
        
        public Builder(String text) { this.text = text; }
    }
    
}
