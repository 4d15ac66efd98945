package app.material.attributes;

import model.data.attribute.AttributeType;
import java.util.EnumMap;

/**
 * Factory whose product always wraps FloatWrapper.textureRotationKey; one shared instance serves
 * every caller.
 */
public final class DiffuseColorSupplier implements AttributeRegistry.Factory {

    public static final DiffuseColorSupplier INSTANCE = new DiffuseColorSupplier();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new FloatWrapper(FloatWrapper.textureRotationKey);
    }

}
