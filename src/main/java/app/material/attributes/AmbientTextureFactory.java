/*
 * Builds a new TextureWrapper on libGDX's ambient texture key, the AMBIENT_TEXTURE_USAGE entry in
 * AttributeRegistry. The wrapper starts enabled, with a local offset of 0 and a local scale of 1.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class AmbientTextureFactory implements AttributeRegistry.Factory {

    public static final AmbientTextureFactory INSTANCE = new AmbientTextureFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureAttribute.Ambient);
    }
}
