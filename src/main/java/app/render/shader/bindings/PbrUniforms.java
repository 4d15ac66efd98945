/*
 * Adds PBR material uniforms in the same key-plus-setter form as MaterialUniforms. Each UniformKey
 * names a GLSL uniform and the attribute it reads, and each anonymous setter reads that attribute
 * from the combined attributes and writes it at the given location. PbrUniformBinder registers
 * these after the base material uniforms. Float setters push single values, texture setters bind a
 * texture unit and send its index, and UV setters push offset and scale as four floats. The atlas
 * count setter is the only one that falls back to a default when its attribute is missing.
 */
package app.render.shader.bindings;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.material.attributes.FloatWrapper;
import app.material.attributes.IntWrapper;
import app.material.attributes.TextureWrapper;
import render.shader.pbr.TextureSlot;
import app.render.shader.filter.ArrayUniformSetter;
import app.render.shader.filter.UniformKey;
import app.render.shader.filter.UniformSetter;

/**
 * PBR Uniform Registry.
 *
 * <p>PBR-specific uniform keys and setters (metallic, roughness, atlas, falloff, environment
 * coefficient), registered alongside the MaterialUniforms ones.
 */
public class PbrUniforms {

  // -------------------------------------------------------------------------
  // Shared PBR
  // -------------------------------------------------------------------------

  public static final UniformKey ROUGHNESS =
      new UniformKey("u_roughness", FloatWrapper.roughnessKey);

  /**
   * Read by METALLIC_SETTER without a null check, so metallicKey must be set on any material
   * rendered with this uniform.
   */
  public static final UniformKey METALLIC =
      new UniformKey("u_metallic", FloatWrapper.metallicKey);

  // -------------------------------------------------------------------------
  // Atlas / falloff / metallic-roughness textures
  // -------------------------------------------------------------------------

  public static final UniformKey ATLAS_TEXTURE =
      new UniformKey("u_atlasTexture", TextureWrapper.atlasKey);

  /**
   * Offset and scale of the atlas texture, sharing atlasKey with ATLAS_TEXTURE.
   */
  public static final UniformKey ATLAS_UV_TRANSFORM =
      new UniformKey("u_atlasUVTransform", TextureWrapper.atlasKey);

  /**
   * Unlike the other keys, the GLSL name comes from TextureSlot.FALLOFF rather than a literal, so
   * it follows any change to that slot's name.
   */
  public static final UniformKey FALLOFF_TEXTURE =
      new UniformKey(TextureSlot.FALLOFF.texture.name, TextureWrapper.falloffKey);

  /**
   * The transform uniform's name is taken from the falloff slot's transform entry.
   */
  public static final UniformKey FALLOFF_UV_TRANSFORM =
      new UniformKey(TextureSlot.FALLOFF.transform.name, TextureWrapper.falloffKey);

  /**
   * The texture, UV transform and atlas transform all key on metallicRoughnessKey.
   */
  public static final UniformKey METALLIC_ROUGHNESS_TEXTURE =
      new UniformKey(
          "u_metallicRoughnessTexture", TextureWrapper.metallicRoughnessKey);

  /**
   * Written by METALLIC_ROUGHNESS_UV_OFFSET_SETTER from the base offset and scale fields.
   */
  public static final UniformKey METALLIC_ROUGHNESS_UV_TRANSFORM =
      new UniformKey(
          "u_metallicRoughnessUVTransform", TextureWrapper.metallicRoughnessKey);

  /**
   * Written by METALLIC_ROUGHNESS_UV_ATLAS_SETTER, which needs a TextureWrapper.
   */
  public static final UniformKey METALLIC_ROUGHNESS_UV_ATLAS_TRANSFORM =
      new UniformKey(
          "u_metallicRoughnessUVAtlasTransform", TextureWrapper.metallicRoughnessKey);

  // -------------------------------------------------------------------------
  // Atlas count / environment
  // -------------------------------------------------------------------------

  public static final UniformKey NB_TEXTURE_ATLAS =
      new UniformKey("u_nbTextureAtlas", IntWrapper.nbTextureAtlasKey);

  /**
   * Its setter guards the read, so a material may omit this coefficient without an exception.
   */
  public static final UniformKey ENVIRONMENT_COEFF =
      new UniformKey("u_environmentCoeff", FloatWrapper.environmentCoeffKey);

  // =========================================================================
  //  SETTERS
  // =========================================================================

  public static final ArrayUniformSetter ROUGHNESS_SETTER =
      new UniformSetter() {
        // Roughness is dereferenced without a check, so a material missing roughnessKey throws
        // NullPointerException here.
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final FloatAttribute attr =
              (FloatAttribute) combinedAttributes.get(FloatWrapper.roughnessKey);
          shader.set(location, attr.value);
        }
      };

  /**
   * Sends how many atlases are present, with a fallback when no count is set.
   */
  public static final ArrayUniformSetter NB_TEXTURE_ATLAS_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          // A count of 4 is sent as 4.0f. Both branches write, so unlike the texture setters this
          // uniform never keeps a value left from an earlier renderable.
          final IntWrapper attr = (IntWrapper) combinedAttributes.get(IntWrapper.nbTextureAtlasKey);
          // The uniform is a float; a single atlas is assumed when no count is set
          if (attr != null) {
            shader.set(location, (float) attr.value);
          } else {
            shader.set(location, 1.0f);
          }
        }
      };

  /**
   * Binds the falloff texture's unit into the sampler uniform named by TextureSlot.FALLOFF.
   */
  public static final ArrayUniformSetter FALLOFF_TEXTURE_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureWrapper.falloffKey);
          if (attr != null)
            shader.set(location, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  /**
   * Sends falloff offsetU, offsetV, scaleU and scaleV, and sends nothing when no falloff texture
   * is set.
   */
  public static final ArrayUniformSetter FALLOFF_UV_OFFSET_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureWrapper.falloffKey);
          if (attr != null) {
            shader.set(location, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
          }
        }
      };

  /**
   * Binds the atlas texture stored under atlasKey. The cast is to plain TextureAttribute, so no
   * TextureWrapper is required here.
   */
  public static final ArrayUniformSetter ATLAS_TEXTURE_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureWrapper.atlasKey);
          if (attr != null) shader.set(location, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  /**
   * Sends the atlas texture's plain offset and scale. For example, offset (0.25, 0) and scale
   * (0.25, 1) send (0.25, 0, 0.25, 1).
   */
  public static final ArrayUniformSetter ATLAS_UV_OFFSET_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureWrapper.atlasKey);
          if (attr != null)
            shader.set(location, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  /**
   * Binds the metallic-roughness texture unit and skips the write when the material has none.
   */
  public static final ArrayUniformSetter METALLIC_ROUGHNESS_TEXTURE_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureWrapper.metallicRoughnessKey);
          if (attr != null) shader.set(location, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  /**
   * Sends the atlas-local offset and scale, ordered offset then scale like the other UV setters.
   */
  public static final ArrayUniformSetter METALLIC_ROUGHNESS_UV_ATLAS_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          // The metallic-roughness attribute must be a TextureWrapper to supply the atlas fields.
          final TextureWrapper attr =
              (TextureWrapper) combinedAttributes.get(TextureWrapper.metallicRoughnessKey);
          // A null result passes the cast, and the write is skipped.
          if (attr != null)
            shader.set(
                location, attr.localOffsetU, attr.localOffsetV, attr.localScaleU, attr.localScaleV);
        }
      };

  /**
   * Reads the base TextureAttribute fields, so unlike the atlas setter, any TextureAttribute under
   * metallicRoughnessKey works here.
   */
  public static final ArrayUniformSetter METALLIC_ROUGHNESS_UV_OFFSET_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureWrapper.metallicRoughnessKey);
          if (attr != null)
            shader.set(location, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  /**
   * Sends the metallic value as one float, read without a null check.
   */
  public static final ArrayUniformSetter METALLIC_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final FloatAttribute attr =
              (FloatAttribute) combinedAttributes.get(FloatWrapper.metallicKey);
          shader.set(location, attr.value);
        }
      };

  /**
   * Sends the environment coefficient as a single float.
   */
  public static final ArrayUniformSetter ENVIRONMENT_COEFF_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final FloatWrapper attr =
              (FloatWrapper) combinedAttributes.get(FloatWrapper.environmentCoeffKey);
          // This is cast to FloatWrapper and the read is guarded, unlike roughness and metallic, so a
          // missing coefficient leaves the previous value in place.
          if (attr != null) shader.set(location, attr.value);
        }
      };
}
