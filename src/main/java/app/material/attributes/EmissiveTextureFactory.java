/*
 * Builds a new TextureWrapper on libGDX's emissive texture key, matching EMISSIVE_TEXTURE_USAGE in
 * AttributeRegistry. Copying it later goes through TextureWrapper's copy constructor.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class EmissiveTextureFactory implements AttributeRegistry.Factory {

    public static final EmissiveTextureFactory INSTANCE = new EmissiveTextureFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureAttribute.Emissive);
    }
}
