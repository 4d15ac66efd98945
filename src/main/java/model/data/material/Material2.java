/*
 * Holds one parsed material. Its shading kind is fixed at construction and copied to defaultKind.
 * It also records the mesh material ids it covers and at most one attribute per AttributeType,
 * kept in an EnumMap. Each attribute is a typed Attribute2 subclass holding a single value. Alpha
 * mode starts as none and the blend type as opaque.
 */
package model.data.material;

import app.collections.InnerArray;
import app.gltf.material.MaterialLoader.AlphaMode;
import app.graphics.math.Color2;
import app.render.attribute.ShadeTypeAttribute.DefaultKind;
import java.util.EnumMap;
import model.data.attribute.AttributeType;
import model.data.texture.TextureDescriptor2;

/**
 * A material as a model file describes it: its shading kind, the ids of the meshes' materials it
 * stands for, and one value per usage (colour, coefficient, flag or texture).
 */
public class Material2 {

    /**
     * How the material is blended when it is applied.
     */
    public enum Type {
        OPAQUE,
        TRANSPARENT,
        FLAT,
        DECALS
    }

    /**
     * The subclasses fix the value's type, so attributes of different kinds can share one map.
     */
    public static class Attribute2<T> {
        public T value;

        public Attribute2(T value) {
            this.value = value;
        }
    }

    public static class BooleanAttribute extends Attribute2<Boolean> {
        public BooleanAttribute(boolean value) {
            super(value);
        }
    }

    public static class FloatAttribute2 extends Attribute2<Float> {
        public FloatAttribute2(float value) {
            super(value);
        }
    }

    public static class IntAttribute2 extends Attribute2<Integer> {
        public IntAttribute2(int value) {
            super(value);
        }
    }

    public static class ColorAttribute2 extends Attribute2<Color2> {
        public ColorAttribute2(Color2 value) {
            super(value);
        }
    }

    public static class TextureAttribute2 extends Attribute2<TextureDescriptor2> {
        public TextureAttribute2(TextureDescriptor2 value) {
            super(value);
        }
    }

    public final DefaultKind kind;
    public final DefaultKind defaultKind;
    public InnerArray<String> ids = new InnerArray<>(16);
    /**
     * Putting a second attribute of the same type replaces the first. The map holds raw Attribute2
     * values, so readers cast to the subclass they expect.
     */
    public final EnumMap<AttributeType, Attribute2> attributes = new EnumMap<>(AttributeType.class);
    public AlphaMode alphaMode = AlphaMode.ALPHA_NONE;
    public Type type = Type.OPAQUE;

    public Material2(DefaultKind kind) {
        this.kind = kind;
        this.defaultKind = kind;
    }
}
