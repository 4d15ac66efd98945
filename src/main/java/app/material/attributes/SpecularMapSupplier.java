package app.material.attributes;

import model.data.attribute.AttributeType;
import java.util.EnumMap;

/**
 * Factory whose product always wraps FloatWrapper.DIFFUSECOEFF; one shared instance serves every
 * caller.
 */
public final class SpecularMapSupplier implements AttributeSetters.Factory {

    public static final SpecularMapSupplier INSTANCE = new SpecularMapSupplier();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeSetters.usageKeys;
        return new FloatWrapper(FloatWrapper.DIFFUSECOEFF);
    }

}
