/*
 * Builds a new TextureWrapper on the custom falloffTexture key. The base constructor accepts this
 * key only because TextureWrapper's static block adds it to TextureAttribute.Mask.
 */
package app.material.attributes;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class FalloffTextureFactory implements AttributeRegistry.Factory {

    public static final FalloffTextureFactory INSTANCE = new FalloffTextureFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureWrapper.falloffKey);
    }
}
