/*
 * Builds a new FloatWrapper on libGDX's AlphaTest key with value 0. AttributeRegistry maps
 * ALPHA_MASK_USAGE to that key, and the wrapper's createSetter returns a FloatSetter that writes
 * it.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class AlphaTestFactory implements AttributeRegistry.Factory {

    public static final AlphaTestFactory INSTANCE = new AlphaTestFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new FloatWrapper(FloatAttribute.AlphaTest);
    }
}
