/*
 * Fixed look for the editor polygon: a filled shape, a translucent primary color, an opaque
 * secondary and fill color, line width 4 and point size 2. Each color getter builds a new Color,
 * so a caller that changes one does not affect the others.
 */
package app.editor.view;

import app.door.layout.panels.ShapeStyle;

import com.badlogic.gdx.graphics.Color;

public class EditorStyle extends ShapeStyle {

    @Override
    public FillMode getMode() {
        return FillMode.FILLED_SHAPE;
    }

    @Override
    public Color getPrimaryColor() {
        return new Color(0xCECECE55);
    }

    @Override
    public Color getSecondaryColor() {
        return new Color(0x6D6C6CFF);
    }

    @Override
    public Color getFillColor() {
        return new Color(0xFFD54FFF);
    }

    @Override
    public float getLineWidth() {
        return 4.f;
    }

    @Override
    public float getPointSize() {
        return 2.f;
    }
}
