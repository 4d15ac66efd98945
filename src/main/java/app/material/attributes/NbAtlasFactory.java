/*
 * Builds a new IntWrapper on the custom nbTextureAtlas key, matching AttributeRegistry's
 * NB_ATLAS_TEXTURE_USAGE entry. Its IntSetter accepts Integer values.
 */
package app.material.attributes;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class NbAtlasFactory implements AttributeRegistry.Factory {

    public static final NbAtlasFactory INSTANCE = new NbAtlasFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new IntWrapper(IntWrapper.nbTextureAtlasKey);
    }
}
