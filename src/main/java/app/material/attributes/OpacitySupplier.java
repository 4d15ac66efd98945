package app.material.attributes;

import model.data.attribute.AttributeType;
import java.util.EnumMap;

/**
 * Factory whose product always wraps FloatWrapper.specularCoeffKey; one shared instance serves every
 * caller.
 */
public final class OpacitySupplier implements AttributeRegistry.Factory {

    public static final OpacitySupplier INSTANCE = new OpacitySupplier();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new FloatWrapper(FloatWrapper.specularCoeffKey);
    }

}
