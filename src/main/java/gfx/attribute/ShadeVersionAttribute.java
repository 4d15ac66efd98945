/*
 * An integer material attribute whose type bit is registered once, under the alias shadeVersion,
 * in libGDX's attribute registry; copy builds a new instance with the same type and value.
 */
package gfx.attribute;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;

public class ShadeVersionAttribute extends IntAttribute {

    public static final long SHADE_VERSION = register("shadeVersion");

    public ShadeVersionAttribute(long mask, int value) {
        super(mask, value);
    }

    @Override
    public Attribute copy() {
        return new ShadeVersionAttribute(type, value);
    }
    
}
