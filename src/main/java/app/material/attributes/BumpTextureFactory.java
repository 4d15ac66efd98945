/*
 * Builds a new TextureWrapper on libGDX's bump texture key, matching the BUMP_TEXTURE_USAGE entry
 * in AttributeRegistry. Its descriptor stays null until a TextureSetter writes one.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class BumpTextureFactory implements AttributeRegistry.Factory {

    public static final BumpTextureFactory INSTANCE = new BumpTextureFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureAttribute.Bump);
    }
}
