/*
 * Builds a new TextureWrapper on libGDX's reflection texture key, the REFLECTION_TEXTURE_USAGE
 * entry in AttributeRegistry. This key is separate from ColorAttribute.Reflection, which is used
 * for REFLECTION_USAGE.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class ReflectionTextureFactory implements AttributeRegistry.Factory {

    public static final ReflectionTextureFactory INSTANCE = new ReflectionTextureFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureAttribute.Reflection);
    }
}
