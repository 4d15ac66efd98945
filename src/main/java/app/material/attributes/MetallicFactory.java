/*
 * Builds a new FloatWrapper on the custom metallic key with value 0; this is the key
 * AttributeRegistry returns for METALLIC_USAGE.
 */
package app.material.attributes;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class MetallicFactory implements AttributeRegistry.Factory {

    public static final MetallicFactory INSTANCE = new MetallicFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new FloatWrapper(FloatWrapper.metallicKey);
    }
}
