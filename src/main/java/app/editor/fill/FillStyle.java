/*
 * Style for the fill tool: it draws a filled shape with an 8-unit line and 4-unit points.
 */
package app.editor.fill;

import com.badlogic.gdx.graphics.Color;

import app.door.layout.panels.ShapeStyle;

/**
 * FillStyle
 */

public class FillStyle extends ShapeStyle {


    @Override
    public FillMode getMode() {
        return FillMode.FILLED_SHAPE;
    }

    @Override
    public Color getFillColor() {
        // Each colour getter builds a new Color, so a caller can change the returned instance
        // without affecting later calls.
        return new Color(0xFFD54FFF);
    }

    @Override
    public float getLineWidth() {
        return 8.0f;
    }

    @Override
    public float getPointSize() {
        return 4.0f;
    }

    @Override
    public Color getPrimaryColor() {
        return new Color(0xFF6F0055);
    }

    @Override
    public Color getSecondaryColor() {
        return new Color(0xFF6F00FF);
    }

}
