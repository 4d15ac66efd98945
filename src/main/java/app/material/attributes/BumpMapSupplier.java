package app.material.attributes;

import model.data.attribute.AttributeType;
import java.util.EnumMap;

/**
 * Factory whose product always wraps TextureWrapper.metallicRoughnessKey; one shared instance serves every
 * caller.
 */
public final class BumpMapSupplier implements AttributeRegistry.Factory {

    public static final BumpMapSupplier INSTANCE = new BumpMapSupplier();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureWrapper.metallicRoughnessKey);
    }

}
