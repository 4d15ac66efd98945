/*
 * Pushes Color2 values into a ColorWrapper's libGDX color while keeping its own Color2 mirror in
 * colorValue. That mirror is seeded from the attribute's color when the setter is built.
 */
package app.material.binding;

import app.graphics.math.Color2;
import app.material.attributes.ColorWrapper;
import app.render.model.node.ValueSink;
import model.data.attribute.AttributeType;

public class ColorSetter implements ValueSink {

    public final ColorWrapper attribute;

    public final Color2 colorValue;

    public ColorSetter(AttributeType usage, ColorWrapper attribute) {
        this.attribute = attribute;
        colorValue = new Color2(attribute.color.r, attribute.color.g, attribute.color.b, attribute.color.a);
    }

    @Override
    public void setValue(Object value) {
        // Any value that is not a Color2 throws ClassCastException before either colorValue or the
        // attribute changes.
        Color2 newValue = (Color2) value;
        colorValue.setFrom(newValue);
        attribute.color.set(newValue.red, newValue.green, newValue.blue, newValue.alpha);
    }
}
