/*
 * Builds a new ColorWrapper on libGDX's ColorAttribute.Diffuse key, the DIFFUSE_USAGE entry in
 * AttributeRegistry. Its ColorSetter accepts only Color2 values.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class DiffuseFactory implements AttributeRegistry.Factory {

    public static final DiffuseFactory INSTANCE = new DiffuseFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new ColorWrapper(ColorAttribute.Diffuse);
    }
}
