/*
 * A libGDX material attribute that carries a shading kind, so the shader provider can pick a
 * shader for each material. One static type id is shared by every instance. fromName turns a name
 * into a kind, and compareTo and copy meet the Attribute contract that libGDX uses when it sorts
 * and duplicates attributes.
 */
package app.render.attribute;

import com.badlogic.gdx.graphics.g3d.Attribute;

public class ShadeTypeAttribute extends Attribute {
    /**
     * Registered once at class load, so every instance shares the same attribute type.
     */
    public static final long TYPE = Attribute.register("shadeType");
    /**
     * Public and mutable; copy takes whatever value it holds at the time of the call.
     */
    public DefaultKind shadeType;

    public enum DefaultKind {
        DEFAULT,
        LAMBERT,
        PHONG,
        VELVET,
        PBR
    }

    public static DefaultKind fromName(String name) {

        // Matching ignores case. "pbr" and unknown names fall through to DEFAULT, and a null name
        // throws NullPointerException.
        switch (name.toLowerCase()) {
            case "velvet":
                return DefaultKind.VELVET;
            case "lambert":
                return DefaultKind.LAMBERT;
            case "phong":
                return DefaultKind.PHONG;
            case "default":
                return DefaultKind.DEFAULT;
        }
        return DefaultKind.DEFAULT;
    }

    /**
     * A null type is accepted here, but compareTo then throws NullPointerException when two kinds
     * are compared.
     */
    public ShadeTypeAttribute(DefaultKind type) {
        super(TYPE);
        this.shadeType = type;
    }

    @Override
    public int compareTo(Attribute o) {
        if (this.type != o.type) {
            long thisType = this.type;
            long otherType = o.type;
            // Different attribute types order by their type values.
            return (int) (thisType - otherType);
        }
        // Equal types mean the other attribute is a ShadeTypeAttribute, so the kinds compare in enum
        // declaration order.
        return this.shadeType.compareTo(((ShadeTypeAttribute) o).shadeType);
    }

    @Override
    public Attribute copy() {
        // The copy shares the enum constant, which cannot change, so no deeper copy is needed.
        return new ShadeTypeAttribute(this.shadeType);
    }
}
