package app.material.attributes;

import app.material.binding.ColorSetter;
import app.render.model.node.ValueSink;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import model.data.attribute.AttributeType;

/**
 * {@linkplain ColorAttribute} with additional capabilities.
 */
public class ColorWrapper extends ColorAttribute implements SetterProvider {

    /**
     * Default constructor.
     *
     * @param type The type/usage index of the attribute.
     */
    public ColorWrapper(long type) {
        // The color starts at the base class default.
        super(type);
    }

    /**
     * Constructor allowing to initialize with a specific color.
     *
     * @param type  The type/usage index of the attribute.
     * @param color The initial color.
     */
    public ColorWrapper(long type, Color color) {
        super(type, color);
    }

    /**
     * Constructor allowing to initialize with specific color values.
     *
     * @param type The type/usage index of the attribute.
     * @param r    The red color component.
     * @param g    The green color component.
     * @param b    The blue color component.
     * @param a    The alpha color component.
     */
    public ColorWrapper(long type, float r, float g, float b, float a) {
        super(type, r, g, b, a);
    }

    /**
     * Every usage gets a ColorSetter, so the usage value does not affect which sink is returned.
     */
    @Override
    public ValueSink createSetter(AttributeType usage) {
        return new ColorSetter(usage, this);
    }

    @Override
    public Attribute copy() {
        // Rebuilds a ColorWrapper rather than the base class, so the copy can still provide
        // setters; the color is passed to the base constructor.
        return new ColorWrapper(type, color);
    }
}
