/*
 * Builds a new ColorWrapper on libGDX's ColorAttribute.Specular key, matching SPECULAR_USAGE in
 * AttributeRegistry. The ColorSetter it creates writes Color2 values.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class SpecularFactory implements AttributeRegistry.Factory {

    public static final SpecularFactory INSTANCE = new SpecularFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new ColorWrapper(ColorAttribute.Specular);
    }
}
