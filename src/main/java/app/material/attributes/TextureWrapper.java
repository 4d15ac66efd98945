/*
 * Extends libGDX's TextureAttribute with extra per-texture state: an enable flag, a local UV
 * offset and scale, a pivot, an inversion flag, a channel, a Texture2 descriptor and an alias. It
 * also registers five custom texture keys and widens TextureAttribute.Mask so the base constructor
 * accepts them. createSetter hands out a TextureSetter, which writes descriptor and enabled, and
 * copy goes through the copy constructor so the extra state carries over to copies.
 */
package app.material.attributes;

import app.material.binding.TextureSetter;
import app.render.model.node.ValueSink;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import graphics.texture.Texture2;
import model.data.attribute.AttributeType;

/**
 * {@linkplain TextureAttribute} with additional capabilities.
 */
public class TextureWrapper extends TextureAttribute implements SetterProvider {

    /**
     * An uniform with alpha mask texture.
     */
    public static final long alphaMaskKey = Attribute.register("alphaMask");

    /**
     * An uniform with metallic-roughness texture.
     */
    public static final long metallicRoughnessKey = Attribute.register("metallicRoughnessTexture");

    /**
     * An uniform with shininess texture.
     */
    public static final long shininessKey = Attribute.register("shininessTexture");

    /**
     * An uniform with texture atlas.
     */
    public static final long atlasKey = Attribute.register("atlasTexture");

    /**
     * An uniform with falloff texture.
     */
    public static final long falloffKey = Attribute.register("falloffTexture");

    // Let TextureAttribute accept the additional texture types
    static {
        // Each registered key is a single bit, so OR-ing them into the static Mask admits all five
        // at once. This runs once, at class initialization; any TextureWrapper constructor
        // triggers that initialization before it runs.
        TextureAttribute.Mask =
                alphaMaskKey |
                        shininessKey |
                        metallicRoughnessKey |
                        atlasKey |
                        falloffKey |
                        TextureAttribute.Mask;
    }


    /**
     * The defaults give an identity local transform: offset 0 and scale 1, with the texture
     * enabled. TextureSetter overwrites enabled from each binding it receives.
     */
    public boolean enabled = true;
    public float localOffsetU = 0.f;
    public float localOffsetV = 0.f;
    public float localScaleU = 1.f;
    public float localScaleV = 1.f;

    /**
     * pivotU, pivotV and channel stay at 0 unless they are passed to the full constructor or
     * copied from another wrapper.
     */
    public float pivotU;
    public float pivotV;
    public boolean inverted = false;
    public int channel;

    /**
     * TextureSetter assigns this field. It is kept apart from the inherited textureDescription,
     * which the constructors fill through super.
     */
    public Texture2 descriptor;

    /**
     * The alias is final and taken from the alias registered for type, so it always names this
     * attribute's key.
     */
    public final String alias;

    /**
     * Each constructor resolves alias only after super has accepted the type against Mask.
     */
    public TextureWrapper(long type) {
        super(type);
        alias = Attribute.getAttributeAlias(type);
    }

    public TextureWrapper(long type, Texture texture) {
        super(type, texture);
        alias = Attribute.getAttributeAlias(type);
    }

    public TextureWrapper(long type, TextureRegion region) {
        super(type, region);
        alias = Attribute.getAttributeAlias(type);
    }

    /**
     * Offset and scale go to the base class, while pivot, channel and uvIndex are stored here. The
     * local offset and scale keep their defaults of 0 and 1.
     */
    public <T extends Texture> TextureWrapper(long type, TextureDescriptor<T> textureDescription, float offsetU, float offsetV, float scaleU, float scaleV, float pivotU, float pivotV, int channel, int uvIndex) {
        super(type, textureDescription, offsetU, offsetV, scaleU, scaleV);


        this.pivotU = pivotU;
        this.pivotV = pivotV;
        this.channel = channel;
        this.uvIndex = uvIndex;
        alias = Attribute.getAttributeAlias(type);
    }

    /**
     * Base fields pass through the TextureAttribute constructor and the rest are assigned one by
     * one, so any new field must be added here as well or copies will lose it.
     */
    public TextureWrapper(TextureWrapper other) {
        super(other.type, other.textureDescription, other.offsetU, other.offsetV, other.scaleU, other.scaleV);

        this.pivotU = other.pivotU;
        this.pivotV = other.pivotV;
        this.channel = other.channel;
        this.uvIndex = other.uvIndex;
        this.alias = other.alias;
        // The descriptor is shared by reference, so the original and the copy point at the same
        // Texture2.
        this.descriptor = other.descriptor;
        this.enabled = other.enabled;
        this.localOffsetU = other.localOffsetU;
        this.localOffsetV = other.localOffsetV;
        this.localScaleU = other.localScaleU;
        this.localScaleV = other.localScaleV;
        this.inverted = other.inverted;

    }

    /**
     * The usage is not checked; every usage gets a TextureSetter bound to this wrapper.
     */
    @Override
    public ValueSink createSetter(AttributeType usage) {
        return new TextureSetter(usage, this);
    }

    @Override
    public Attribute copy() {
        return new TextureWrapper(this);
    }
}
