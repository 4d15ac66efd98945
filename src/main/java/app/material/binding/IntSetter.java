package app.material.binding;

import app.material.attributes.IntWrapper;
import app.render.model.node.ValueSink;
import model.data.attribute.AttributeType;

/**
 * Writes an Integer into one IntWrapper's value. The usage is ignored, and a null argument throws
 * NullPointerException when it is unboxed.
 */
public class IntSetter implements ValueSink {

    public final IntWrapper attribute;

    public IntSetter(AttributeType usage, IntWrapper attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        Integer newValue = (Integer) value;
        attribute.value = newValue;
    }
}
