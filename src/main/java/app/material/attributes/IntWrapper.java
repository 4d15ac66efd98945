package app.material.attributes;

import app.material.binding.IntSetter;
import app.render.model.node.ValueSink;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import model.data.attribute.AttributeType;

/**
 * {@linkplain IntAttribute} with additional capabilities.
 */
public class IntWrapper extends IntAttribute implements SetterProvider {

    /**
     * An uniform with the number of textures in the atlas.
     */
    public static final long nbTextureAtlasKey = Attribute.register("nbTextureAtlas");


    /**
     * Default constructor.
     *
     * @param type The type/usage index of the attribute.
     */
    public IntWrapper(long type) {
        // The value takes the base class default.
        super(type);
    }

    /**
     * Constructor taking a type (the type/usage identifier of the attribute) and a value.
     *
     * @param type  The type/usage index of the attribute.
     * @param value the value.
     */
    public IntWrapper(long type, int value) {
        super(type, value);
    }


    @Override
    public ValueSink createSetter(AttributeType usage) {
        // Every usage gets an IntSetter.
        return new IntSetter(usage, this);
    }

    @Override
    public Attribute copy() {
        // Keeps the subclass type so that copies still provide setters.
        return new IntWrapper(type, value);
    }

}
