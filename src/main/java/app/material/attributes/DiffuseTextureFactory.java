/*
 * Builds a new TextureWrapper on libGDX's diffuse texture key, matching DIFFUSE_TEXTURE_USAGE in
 * AttributeRegistry. The wrapper's alias is resolved from that key in its constructor.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class DiffuseTextureFactory implements AttributeRegistry.Factory {

    public static final DiffuseTextureFactory INSTANCE = new DiffuseTextureFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureAttribute.Diffuse);
    }
}
