/*
 * Writes a Float into one BlendingWrapper's opacity; BlendingWrapper.createSetter returns this
 * setter for OPACITY_USAGE. A null or non-Float value throws.
 */
package app.material.binding;

import app.material.attributes.BlendingWrapper;
import app.render.model.node.ValueSink;
import model.data.attribute.AttributeType;

public class OpacitySetter implements ValueSink {

    public final BlendingWrapper attribute;

    public OpacitySetter(AttributeType usage, BlendingWrapper attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        attribute.opacity = (Float) value;
    }
}
