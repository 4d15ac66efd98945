/*
 * Builds a new FloatWrapper on the custom roughness key with value 0, matching AttributeRegistry's
 * ROUGHNESS_USAGE entry.
 */
package app.material.attributes;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class RoughnessFactory implements AttributeRegistry.Factory {

    public static final RoughnessFactory INSTANCE = new RoughnessFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new FloatWrapper(FloatWrapper.roughnessKey);
    }
}
