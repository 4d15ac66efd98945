/*
 * Builds a new ColorWrapper on libGDX's ColorAttribute.Ambient key, matching AttributeRegistry's
 * AMBIENT_USAGE entry. Each call returns a separate instance whose setter is a ColorSetter.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class AmbientFactory implements AttributeRegistry.Factory {

    public static final AmbientFactory INSTANCE = new AmbientFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new ColorWrapper(ColorAttribute.Ambient);
    }
}
