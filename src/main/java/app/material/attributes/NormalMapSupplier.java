/*
 * Factory that returns a new TextureWrapper keyed by libGDX's normal-map texture type on each
 * create call; callers share the single INSTANCE.
 */
package app.material.attributes;

import model.data.attribute.AttributeType;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import java.util.EnumMap;

public final class NormalMapSupplier implements AttributeRegistry.Factory {

    public static final NormalMapSupplier INSTANCE = new NormalMapSupplier();

    @Override
    public final SetterProvider create() {
        EnumMap<AttributeType, Long> usageKeys = AttributeRegistry.usageKeys;
        return new TextureWrapper(TextureAttribute.Normal);
    }

}
