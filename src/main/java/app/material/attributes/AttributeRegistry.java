/*
 * Keeps two shared static lookup tables keyed by AttributeType: usageKeys, which maps a material
 * usage to the libGDX attribute key that stores it, and factories, which holds Factory instances
 * that build those attributes. getKey fills usageKeys on its first call and then answers from the
 * map, so code that reads usageKeys directly before any getKey call sees an empty map. The keys
 * mix built-in libGDX attribute types with custom keys registered in FloatWrapper, TextureWrapper
 * and IntWrapper.
 */
package app.material.attributes;

import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.util.EnumMap;

import model.data.attribute.AttributeType;

/**
 * Maps {@linkplain AttributeType} usages to attribute keys.
 */
public final class AttributeRegistry {

    /**
     * Several usages share one key, for example OPACITY_USAGE and BLENDING_USAGE both map to
     * BlendingAttribute.Type, so the map cannot be inverted back to a single usage.
     */
    public static final EnumMap<AttributeType, Long> usageKeys
            = new EnumMap<>(AttributeType.class);

    /**
     * Declared with the raw Factory type, so an entry's create result is only known to be a
     * SetterProvider; nothing in this class writes to this map.
     */
    public static final EnumMap<AttributeType, Factory> factories
            = new EnumMap<>(AttributeType.class);

    /**
     * Implemented by classes which create attributes along with their {@linkplain SetterProvider}.
     */
    public interface Factory<Output extends SetterProvider> {

        /**
         * Creates a new attribute and corresponding {@linkplain SetterProvider} instance.
         *
         * @return The newly built {@linkplain Output} instance.
         */
        Output create();

    }

    /**
     * Returns an attribute key by type.
     *
     * @param usage The type of the attribute.
     * @return Key of returned attribute
     */
    public static Long getKey(AttributeType usage) {

        // The fill is keyed on emptiness, so if anything has put even one entry into usageKeys
        // before the first getKey call, this whole block is skipped and the other usages stay
        // unmapped.
        if (usageKeys.isEmpty()) {
            usageKeys.put(AttributeType.DIFFUSE_USAGE, ColorAttribute.Diffuse);
            // Reading the custom keys here forces FloatWrapper, TextureWrapper and IntWrapper to
            // initialize, and TextureWrapper's initialization widens TextureAttribute.Mask as a
            // side effect.
            usageKeys.put(AttributeType.DIFFUSE_COEF_USAGE, FloatWrapper.diffuseCoeffKey);
            usageKeys.put(AttributeType.SPECULAR_USAGE, ColorAttribute.Specular);
            usageKeys.put(AttributeType.SPECULAR_COEF_USAGE, FloatWrapper.specularCoeffKey);
            usageKeys.put(AttributeType.SHININESS_USAGE, FloatAttribute.Shininess);
            // OPACITY_USAGE and BLENDING_USAGE resolve to the same blending attribute.
            // BlendingWrapper.createSetter then tells them apart, returning an OpacitySetter for
            // opacity and a BlendedSetter otherwise.
            usageKeys.put(AttributeType.OPACITY_USAGE, BlendingAttribute.Type);
            usageKeys.put(AttributeType.BLENDING_USAGE, BlendingAttribute.Type);
            usageKeys.put(AttributeType.REFLECTION_USAGE, ColorAttribute.Reflection);
            usageKeys.put(AttributeType.DIFFUSE_TEXTURE_USAGE, TextureAttribute.Diffuse);
            usageKeys.put(AttributeType.SPECULAR_TEXTURE_USAGE, TextureAttribute.Specular);
            usageKeys.put(AttributeType.SHININESS_TEXTURE_USAGE, TextureWrapper.shininessKey);
            usageKeys.put(AttributeType.OPACITY_TEXTURE_USAGE, TextureWrapper.alphaMaskKey);
            usageKeys.put(AttributeType.REFLECTION_TEXTURE_USAGE, TextureAttribute.Reflection);
            usageKeys.put(AttributeType.TEXTURE_ROTATION_USAGE, FloatWrapper.textureRotationKey);
            usageKeys.put(AttributeType.ROUGHNESS_USAGE, FloatWrapper.roughnessKey);
            usageKeys.put(AttributeType.METALLIC_USAGE, FloatWrapper.metallicKey);
            usageKeys.put(AttributeType.METALLIC_ROUGHNESS_TEXTURE_USAGE, TextureWrapper.metallicRoughnessKey);
            usageKeys.put(AttributeType.ATLAS_TEXTURE_USAGE, TextureWrapper.atlasKey);
            usageKeys.put(AttributeType.NB_ATLAS_TEXTURE_USAGE, IntWrapper.nbTextureAtlasKey);
            usageKeys.put(AttributeType.FALLOFF_TEXTURE_USAGE, TextureWrapper.falloffKey);
            usageKeys.put(AttributeType.ENVIRONMENT_COEFF, FloatWrapper.environmentCoeffKey);


            usageKeys.put(AttributeType.AMBIENT_USAGE, ColorAttribute.Ambient);

            usageKeys.put(AttributeType.EMISSIVE_USAGE, ColorAttribute.Emissive);
            // ALPHA_MASK_USAGE is the float alpha-test threshold, whereas OPACITY_TEXTURE_USAGE
            // above maps to the custom alphaMask texture key.
            usageKeys.put(AttributeType.ALPHA_MASK_USAGE, FloatAttribute.AlphaTest);
            usageKeys.put(AttributeType.DOUBLE_SIDED_USAGE, IntAttribute.CullFace);
            usageKeys.put(AttributeType.AMBIENT_TEXTURE_USAGE, TextureAttribute.Ambient);
            usageKeys.put(AttributeType.EMISSIVE_TEXTURE_USAGE, TextureAttribute.Emissive);
            usageKeys.put(AttributeType.NORMAL_TEXTURE_USAGE, TextureAttribute.Normal);
            usageKeys.put(AttributeType.BUMP_TEXTURE_USAGE, TextureAttribute.Bump);

            // The explicit null entry makes getKey(UNKNOWN_USAGE) return null, just as an unmapped
            // usage would, while containsKey still reports it as present.
            usageKeys.put(AttributeType.UNKNOWN_USAGE, null);
        }

        // EnumMap.get returns null for a null or unmapped usage. The result is a boxed Long, so
        // unboxing it into a long throws NullPointerException in that case.
        return usageKeys.get(usage);
    }
}
