package app.material.attributes;

import app.render.model.node.ValueSink;
import model.data.attribute.AttributeType;

/**
 * A contract for classes that can create {@linkplain ValueSink} objects for
 * given {@linkplain AttributeType} values.
 */
public interface SetterProvider {

    /**
     * Creates a new {@linkplain ValueSink} for the given usage.
     *
     * @param usage The usage/type of the value to represent.
     * @return A {@linkplain ValueSink} object that refers to
     * the given usage.
     */
    ValueSink createSetter(AttributeType usage);
}
