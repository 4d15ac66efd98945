/*
 * Builds a new IntWrapper on libGDX's CullFace key, which is the key AttributeRegistry gives
 * DOUBLE_SIDED_USAGE. The wrapper's IntSetter writes the cull mode as an Integer.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

public final class CullFaceFactory implements AttributeRegistry.Factory {

    public static final CullFaceFactory INSTANCE = new CullFaceFactory();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new IntWrapper(IntAttribute.CullFace);
    }
}
