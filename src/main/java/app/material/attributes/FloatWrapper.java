package app.material.attributes;

import app.material.binding.FloatSetter;
import app.render.model.node.ValueSink;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import model.data.attribute.AttributeType;

/**
 * {@linkplain FloatAttribute} with additional capabilities.
 */
public class FloatWrapper extends FloatAttribute implements SetterProvider {

    /**
     * An uniform with diffuse coefficient.
     */
    public static final long diffuseCoeffKey = Attribute.register("diffuseCoeff");

    /**
     * An uniform with specular coefficient.
     */
    public static final long specularCoeffKey = Attribute.register("specularCoeff");

    /**
     * An uniform with roughness coefficient.
     */
    public static final long roughnessKey = Attribute.register("roughness");

    /**
     * An uniform with metallic coefficient.
     */
    public static final long metallicKey = Attribute.register("metallic");

    /**
     * An uniform with texture rotation.
     */
    public static final long textureRotationKey = Attribute.register("textureRotation");

    /**
     * An uniform with environment coefficient.
     */
    public static final long environmentCoeffKey = Attribute.register("environment_coeff");

    /**
     * Default constructor.
     *
     * @param type  The type/usage index of the attribute.
     * @param value The float value of the attribute.
     */
    public FloatWrapper(long type, float value) {
        // Key values must already be registered, either as built-in types or in the static fields
        // above.
        super(type, value);
    }

    /**
     * Constructor allowing to specify the type of the attribute. Value will default to 0.
     *
     * @param type The type/usage index of the attribute.
     */
    public FloatWrapper(long type) {
        // The value starts at 0 until a setter writes to it.
        super(type, 0.0f);
    }

    @Override
    public ValueSink createSetter(AttributeType usage) {
        // Every usage gets a FloatSetter.
        return new FloatSetter(usage, this);
    }

    @Override
    public Attribute copy() {
        // Keeps the subclass type so that copies still provide setters.
        return new FloatWrapper(type, value);
    }
}
