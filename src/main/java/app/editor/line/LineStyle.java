/*
 * Style for the line tool: it draws open line segments with an 8-unit line and 4-unit points.
 */
package app.editor.line;

import com.badlogic.gdx.graphics.Color;

import app.door.layout.panels.ShapeStyle;

public class LineStyle extends ShapeStyle {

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
        // Each getter returns a fresh Color, so callers may change it freely.
        return new Color(0xFF6F0055);
    }

    @Override
    public Color getSecondaryColor() {
        return new Color(0x039BE5FF);
    }

    @Override
    public FillMode getMode() {
        // LINES rather than FILLED_SHAPE, so the points are drawn as an open path.
        return FillMode.LINES;
    }

    @Override
    public Color getFillColor() {
        return new Color(0x4FC3F7FF);
    }
}
