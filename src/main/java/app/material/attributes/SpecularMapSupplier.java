package app.material.attributes;

import model.data.attribute.AttributeType;
import java.util.EnumMap;

/**
 * Factory whose product always wraps FloatWrapper.diffuseCoeffKey; one shared instance serves every
 * caller.
 */
public final class SpecularMapSupplier implements AttributeRegistry.Factory {

    public static final SpecularMapSupplier INSTANCE = new SpecularMapSupplier();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new FloatWrapper(FloatWrapper.diffuseCoeffKey);
    }

}
