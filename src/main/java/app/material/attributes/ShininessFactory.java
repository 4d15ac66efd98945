/*
 * Builds a new FloatWrapper on libGDX's FloatAttribute.Shininess key, starting at 0. This is the
 * key AttributeRegistry returns for SHININESS_USAGE.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class ShininessFactory implements AttributeRegistry.Factory {

    public static final ShininessFactory INSTANCE = new ShininessFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new FloatWrapper(FloatAttribute.Shininess);
    }
}
