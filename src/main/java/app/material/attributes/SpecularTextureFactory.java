/*
 * Builds a new TextureWrapper on libGDX's specular texture key, the SPECULAR_TEXTURE_USAGE entry
 * in AttributeRegistry. Every call returns a fresh attribute that is not shared.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class SpecularTextureFactory implements AttributeRegistry.Factory {

    public static final SpecularTextureFactory INSTANCE = new SpecularTextureFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureAttribute.Specular);
    }
}
