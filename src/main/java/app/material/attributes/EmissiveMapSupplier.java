package app.material.attributes;

import model.data.attribute.AttributeType;
import java.util.EnumMap;

/**
 * Factory whose product always wraps TextureWrapper.atlasKey; one shared instance serves every
 * caller.
 */
public final class EmissiveMapSupplier implements AttributeRegistry.Factory {

    public static final EmissiveMapSupplier INSTANCE = new EmissiveMapSupplier();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureWrapper.atlasKey);
    }

}
