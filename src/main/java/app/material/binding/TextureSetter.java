package app.material.binding;

import app.material.attributes.TextureWrapper;
import app.render.model.node.ValueSink;
import model.data.attribute.AttributeType;

/**
 * Value sink that applies a texture binding to the wrapped texture attribute.
 */
public class TextureSetter implements ValueSink {

    public final TextureWrapper attribute;

    public TextureSetter(AttributeType usage, TextureWrapper attribute) {
        this.attribute = attribute;
    }

    @Override
    public void setValue(Object value) {
        ValueSink.Binding binding = (ValueSink.Binding) value;

        // The binding's texture becomes the descriptor, and its enabled flag decides whether the
        // texture is enabled.
        attribute.descriptor = binding.texture;
        attribute.enabled = binding.enabled;
    }
}
