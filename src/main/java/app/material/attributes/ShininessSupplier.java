package app.material.attributes;

import model.data.attribute.AttributeType;
import java.util.EnumMap;

/**
 * Factory whose product always wraps FloatWrapper.environmentCoeffKey; one shared instance serves
 * every caller.
 */
public final class ShininessSupplier implements AttributeRegistry.Factory {

    public static final ShininessSupplier INSTANCE = new ShininessSupplier();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new FloatWrapper(FloatWrapper.environmentCoeffKey);
    }

}
