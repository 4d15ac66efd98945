package app.material.binding;

import app.material.attributes.FloatWrapper;
import app.render.model.node.ValueSink;
import model.data.attribute.AttributeType;

/**
 * Writes a Float into one FloatWrapper's value. The usage is ignored, and a null or non-Float
 * argument throws when it is cast or unboxed.
 */
public class FloatSetter implements ValueSink {

    public final FloatWrapper attribute;

    public FloatSetter(AttributeType usage, FloatWrapper attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        attribute.value = (Float) value;
    }
}
