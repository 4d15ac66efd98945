/*
 * Builds a new TextureWrapper on the custom shininessTexture key, which TextureWrapper adds to
 * TextureAttribute.Mask; AttributeRegistry maps SHININESS_TEXTURE_USAGE to it.
 */
package app.material.attributes;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class ShininessTextureFactory implements AttributeRegistry.Factory {

    public static final ShininessTextureFactory INSTANCE = new ShininessTextureFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureWrapper.shininessKey);
    }
}
