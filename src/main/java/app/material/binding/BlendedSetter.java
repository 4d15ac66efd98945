/*
 * Writes a Boolean into the blended flag of one BlendingWrapper. The usage is ignored, and a null
 * or non-Boolean value throws when it is cast or unboxed.
 */
package app.material.binding;

import app.material.attributes.BlendingWrapper;
import app.render.model.node.ValueSink;
import model.data.attribute.AttributeType;

public class BlendedSetter implements ValueSink {

    public final BlendingWrapper attribute;

    public BlendedSetter(AttributeType usage, BlendingWrapper attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        attribute.blended = (Boolean) value;
    }
}
