/*
 * Builds a new TextureWrapper on the custom alphaMask texture key, which is the key
 * AttributeRegistry returns for OPACITY_TEXTURE_USAGE, so each call yields an independent
 * attribute.
 */
package app.material.attributes;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class AlphaMaskFactory implements AttributeRegistry.Factory {

    public static final AlphaMaskFactory INSTANCE = new AlphaMaskFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureWrapper.alphaMaskKey);
    }
}
