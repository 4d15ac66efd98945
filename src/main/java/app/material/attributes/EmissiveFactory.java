/*
 * Builds a new ColorWrapper on libGDX's ColorAttribute.Emissive key, the key AttributeRegistry
 * returns for EMISSIVE_USAGE. Each call gives an instance that is not shared.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class EmissiveFactory implements AttributeRegistry.Factory {

    public static final EmissiveFactory INSTANCE = new EmissiveFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new ColorWrapper(ColorAttribute.Emissive);
    }
}
