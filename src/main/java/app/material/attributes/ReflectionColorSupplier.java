/*
 * Factory that returns a new ColorWrapper keyed by libGDX's reflection colour attribute type on
 * each create call; callers share the single INSTANCE held here.
 */
package app.material.attributes;

import model.data.attribute.AttributeType;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import java.util.EnumMap;

public final class ReflectionColorSupplier implements AttributeRegistry.Factory {

    public static final ReflectionColorSupplier INSTANCE = new ReflectionColorSupplier();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new ColorWrapper(ColorAttribute.Reflection);
    }

}
