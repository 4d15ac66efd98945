/*
 * Maps material attributes onto shader uniforms. Each UniformKey pairs a GLSL uniform name with
 * the attribute type it reads. Each setter is an anonymous UniformSetter whose apply reads that
 * attribute from the combined attributes and writes it at the location the shader passes in.
 * UniformBinder.registerAll pairs each key with its setter through shader.register, so the key and
 * setter for one uniform must name the same attribute. Texture setters bind a texture and send the
 * returned unit, UV setters send four floats of offset and scale, and color and float setters send
 * the value itself. The only mutable state is the rotation setter's reusable matrix.
 */
package app.render.shader.bindings;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix3;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.material.attributes.FloatWrapper;
import app.material.attributes.TextureWrapper;
import app.render.shader.filter.ArrayUniformSetter;
import app.render.shader.filter.UniformKey;
import app.render.shader.filter.UniformSetter;

/**
 * Material Uniform Registry.
 *
 * <p>Holds the standard material uniform keys (GLSL uniform names with their attribute types) and
 * the setters that push the matching attribute values to the shader.
 */
public final class MaterialUniforms {

  // -------------------------------------------------------------------------
  // Diffuse / Phong
  // -------------------------------------------------------------------------
  public static final UniformKey DIFFUSE_COLOR =
      new UniformKey("u_diffuseColor", ColorAttribute.Diffuse);

  /**
   * Both this key and DIFFUSE_COEFF_SETTER use the custom diffuseCoeffKey from FloatWrapper rather
   * than a stock FloatAttribute type.
   */
  public static final UniformKey DIFFUSE_COEFF =
      new UniformKey("u_diffuseCoeff", FloatWrapper.diffuseCoeffKey);

  /**
   * The texture, its UV transform and its atlas transform all key on TextureAttribute.Diffuse, so
   * one diffuse texture attribute feeds three uniforms.
   */
  public static final UniformKey DIFFUSE_TEXTURE =
      new UniformKey("u_diffuseTexture", TextureAttribute.Diffuse);

  /**
   * Filled by DIFFUSE_UV_OFFSET_SETTER with the attribute's offset and scale.
   */
  public static final UniformKey DIFFUSE_UV_TRANSFORM =
      new UniformKey("u_diffuseUVTransform", TextureAttribute.Diffuse);

  /**
   * Filled by DIFFUSE_UV_ATLAS_SETTER from the local offset and scale fields of a TextureWrapper.
   */
  public static final UniformKey DIFFUSE_UV_ATLAS_TRANSFORM =
      new UniformKey("u_diffuseUVAtlasTransform", TextureAttribute.Diffuse);

  // -------------------------------------------------------------------------
  // Emissive
  // -------------------------------------------------------------------------
  public static final UniformKey EMISSIVE_COLOR =
      new UniformKey("u_emissiveColor", ColorAttribute.Emissive);

  /**
   * Shares TextureAttribute.Emissive with the two emissive UV uniforms below.
   */
  public static final UniformKey EMISSIVE_TEXTURE =
      new UniformKey("u_emissiveTexture", TextureAttribute.Emissive);

  /**
   * Registered with EMISSIVE_UV_OFFSET_SETTER, which sends offset and scale together.
   */
  public static final UniformKey EMISSIVE_UV_TRANSFORM =
      new UniformKey("u_emissiveUVTransform", TextureAttribute.Emissive);

  /**
   * Registered with EMISSIVE_UV_ATLAS_SETTER, which needs the emissive texture to be a
   * TextureWrapper.
   */
  public static final UniformKey EMISSIVE_UV_ATLAS_TRANSFORM =
      new UniformKey("u_emissiveUVAtlasTransform", TextureAttribute.Emissive);

  // -------------------------------------------------------------------------
  // Normal
  // -------------------------------------------------------------------------
  public static final UniformKey NORMAL_TEXTURE =
      new UniformKey("u_normalTexture", TextureAttribute.Normal);

  /**
   * Offset and scale of the Normal texture attribute, written by NORMAL_UV_OFFSET_SETTER.
   */
  public static final UniformKey NORMAL_UV_TRANSFORM =
      new UniformKey("u_normalUVTransform", TextureAttribute.Normal);

  /**
   * Atlas-local offset and scale, which can be read only when the normal texture is a
   * TextureWrapper.
   */
  public static final UniformKey NORMAL_UV_ATLAS_TRANSFORM =
      new UniformKey("u_normalUVAtlasTransform", TextureAttribute.Normal);

  /**
   * The second normal map is stored under the stock Bump slot, and its setters cast the value
   * found there to TextureWrapper.
   */
  public static final UniformKey SECOND_NORMAL_TEXTURE =
      new UniformKey("u_secondNormalTexture", TextureAttribute.Bump);

  /**
   * The second normal map has this offset and scale uniform but no atlas transform.
   */
  public static final UniformKey SECOND_NORMAL_UV_TRANSFORM =
      new UniformKey("u_secondNormalUVTransform", TextureAttribute.Bump);

  // -------------------------------------------------------------------------
  // Ambient
  // -------------------------------------------------------------------------
  public static final UniformKey AMBIENT_TEXTURE =
      new UniformKey("u_ambientTexture", TextureAttribute.Ambient);

  /**
   * Ambient has a texture and an offset and scale uniform but no atlas transform.
   */
  public static final UniformKey AMBIENT_UV_TRANSFORM =
      new UniformKey("u_ambientUVTransform", TextureAttribute.Ambient);

  // -------------------------------------------------------------------------
  // Alpha Mask
  // -------------------------------------------------------------------------
  public static final UniformKey ALPHA_MASK =
      new UniformKey("u_alphaMask", TextureWrapper.alphaMaskKey);

  /**
   * Keyed on the custom alphaMaskKey, and both alpha-mask setters cast the stored value to
   * TextureWrapper.
   */
  public static final UniformKey ALPHA_MASK_UV_TRANSFORM =
      new UniformKey("u_alphaMaskUVTransform", TextureWrapper.alphaMaskKey);

  /**
   * This float key drives a rotation matrix built by TEXTURE_ROTATION_SETTER, so the uniform
   * receives a 3x3 matrix, not the float.
   */
  public static final UniformKey TEXTURE_ROTATION =
      new UniformKey("u_textureRotation", FloatWrapper.textureRotationKey);

  // =========================================================================
  //  SETTERS
  // =========================================================================

  public static final ArrayUniformSetter DIFFUSE_COLOR_SETTER =
      new UniformSetter() {

        // Reads the diffuse color with no null check, so a material rendered with this uniform
        // must carry ColorAttribute.Diffuse or the call throws NullPointerException.
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final ColorAttribute color =
              (ColorAttribute) combinedAttributes.get(ColorAttribute.Diffuse);
          shader.set(location, color.color);
        }
      };

  /**
   * Writes the diffuse coefficient as a single float.
   */
  public static final ArrayUniformSetter DIFFUSE_COEFF_SETTER =
      new UniformSetter() {

        // Like the color setter, this dereferences the attribute without a check, so the
        // diffuseCoeffKey attribute must be present.
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {

          // FloatWrapper is a FloatAttribute subtype, so a FloatWrapper stored under this key also
          // passes this cast.
          final FloatAttribute coeff =
              (FloatAttribute) combinedAttributes.get(FloatWrapper.diffuseCoeffKey);
          shader.set(location, coeff.value);
        }
      };

  /**
   * Binds the diffuse texture to a texture unit and writes that unit's index into the sampler
   * uniform.
   */
  public static final ArrayUniformSetter DIFFUSE_TEXTURE_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {

          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
          // bind picks the unit for the texture description, and the returned index is what the
          // sampler uniform receives. When the attribute is absent nothing is bound, and the
          // uniform keeps whatever value it last held.
          if (attr != null) shader.set(location, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  /**
   * Despite its name, this setter sends both offset and scale as four floats in the order offsetU,
   * offsetV, scaleU, scaleV.
   */
  public static final ArrayUniformSetter DIFFUSE_UV_OFFSET_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Diffuse);
          // Example: offsetU 0.5, offsetV 0, scaleU 0.5 and scaleV 1 send (0.5, 0, 0.5, 1).
          if (attr != null)
            shader.set(location, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  /**
   * Sends the atlas-local transform in the same offset-then-scale order as the plain UV setter,
   * but from the localOffset and localScale fields.
   */
  public static final ArrayUniformSetter DIFFUSE_UV_ATLAS_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          // The lookup uses the plain diffuse texture key but casts to TextureWrapper to read the
          // atlas fields. The cast holds only when the diffuse texture was stored as a
          // TextureWrapper; a plain TextureAttribute under this key throws ClassCastException.
          final TextureWrapper attr =
              (TextureWrapper) combinedAttributes.get(TextureAttribute.Diffuse);
          // A missing diffuse texture gives null, which passes the cast, and the write is skipped.
          if (attr != null)
            shader.set(
                location, attr.localOffsetU, attr.localOffsetV, attr.localScaleU, attr.localScaleV);
        }
      };

  /**
   * The emissive color is read unguarded like the diffuse color, so ColorAttribute.Emissive must
   * be present.
   */
  public static final ArrayUniformSetter EMISSIVE_COLOR_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final ColorAttribute attr =
              (ColorAttribute) combinedAttributes.get(ColorAttribute.Emissive);
          shader.set(location, attr.color);
        }
      };

  /**
   * Uses the same bind-then-set step as the diffuse texture setter, for the emissive slot.
   */
  public static final ArrayUniformSetter EMISSIVE_TEXTURE_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
          if (attr != null) shader.set(location, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  /**
   * Sends emissive offsetU, offsetV, scaleU and scaleV, and is skipped when no emissive texture is
   * set.
   */
  public static final ArrayUniformSetter EMISSIVE_UV_OFFSET_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Emissive);
          if (attr != null)
            shader.set(location, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ArrayUniformSetter EMISSIVE_UV_ATLAS_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          // Same cast requirement as the diffuse atlas setter: the emissive texture must be a
          // TextureWrapper.
          final TextureWrapper attr =
              (TextureWrapper) combinedAttributes.get(TextureAttribute.Emissive);
          // A null lookup skips the write, just as the plain offset setter does.
          if (attr != null)
            shader.set(
                location, attr.localOffsetU, attr.localOffsetV, attr.localScaleU, attr.localScaleV);
        }
      };

  /**
   * Binds the normal map's texture unit into the sampler uniform and skips the write when the map
   * is absent.
   */
  public static final ArrayUniformSetter NORMAL_TEXTURE_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
          if (attr != null) shader.set(location, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  /**
   * Sends the normal texture's offset and scale as one four-float value.
   */
  public static final ArrayUniformSetter NORMAL_UV_OFFSET_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Normal);
          if (attr != null)
            shader.set(location, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  public static final ArrayUniformSetter NORMAL_UV_ATLAS_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          // Same cast requirement: the normal texture must be a TextureWrapper for the atlas
          // transform to be read.
          final TextureWrapper attr =
              (TextureWrapper) combinedAttributes.get(TextureAttribute.Normal);
          if (attr != null)
            shader.set(
                location, attr.localOffsetU, attr.localOffsetV, attr.localScaleU, attr.localScaleV);
        }
      };

  /**
   * Registered against SECOND_NORMAL_TEXTURE in UniformBinder.
   */
  public static final ArrayUniformSetter BUMP_TEXTURE_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          // The second normal map is read from the Bump slot, and the value must be a
          // TextureWrapper for this cast to succeed.
          final TextureAttribute attr =
              (TextureWrapper) combinedAttributes.get(TextureAttribute.Bump);
          if (attr != null) shader.set(location, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  /**
   * Reads offset and scale from the Bump slot. The TextureWrapper cast applies here too, so a
   * plain TextureAttribute under Bump throws ClassCastException.
   */
  public static final ArrayUniformSetter BUMP_UV_OFFSET_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureWrapper) combinedAttributes.get(TextureAttribute.Bump);
          if (attr != null)
            shader.set(location, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  /**
   * Binds the ambient texture unit, and leaves the sampler uniform untouched when there is no
   * ambient texture.
   */
  public static final ArrayUniformSetter AMBIENT_TEXTURE_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
          if (attr != null) shader.set(location, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  /**
   * Sends the ambient texture's offset and scale as four floats, guarded like the other UV
   * setters.
   */
  public static final ArrayUniformSetter AMBIENT_UV_OFFSET_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureAttribute) combinedAttributes.get(TextureAttribute.Ambient);
          if (attr != null)
            shader.set(location, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  /**
   * The alpha mask is read from the custom alphaMaskKey and must be a TextureWrapper to pass the
   * cast. The declared TextureAttribute type then supplies its textureDescription.
   */
  public static final ArrayUniformSetter ALPHA_MASK_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureWrapper) combinedAttributes.get(TextureWrapper.alphaMaskKey);
          if (attr != null) shader.set(location, shader.context.textureBinder.bind(attr.textureDescription));
        }
      };

  /**
   * Sends the alpha mask's offset and scale, with the same TextureWrapper cast requirement.
   */
  public static final ArrayUniformSetter ALPHA_MASK_UV_OFFSET_SETTER =
      new UniformSetter() {
        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          final TextureAttribute attr =
              (TextureWrapper) combinedAttributes.get(TextureWrapper.alphaMaskKey);
          if (attr != null)
            shader.set(location, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
        }
      };

  /**
   * Sends the texture rotation as a 3x3 matrix rather than as the raw float.
   */
  public static final ArrayUniformSetter TEXTURE_ROTATION_SETTER =
      new UniformSetter() {
        // Reused on every call, so no matrix is allocated per draw. Each call overwrites it fully
        // before sending it, so no rotation carries over from one renderable to the next. Because
        // one instance serves every shader that uses this setter, calls must not overlap across
        // threads.
        public final Matrix3 rotationMatrix = new Matrix3();

        @Override
        public void apply(
            final InnerBaseShader shader,
            final int location,
            final Renderable renderable,
            final Attributes combinedAttributes) {
          // The cast to FloatWrapper means a plain FloatAttribute under textureRotationKey throws
          // ClassCastException.
          final FloatAttribute rotationAttr =
              (FloatWrapper) combinedAttributes.get(FloatWrapper.textureRotationKey);
          if (rotationAttr != null) {
            // Matrix3.setToRotation takes degrees. A value of 90 gives cos 0 and sin 1, a quarter
            // turn, and 0 gives the identity.
            rotationMatrix.setToRotation(rotationAttr.value);
            shader.set(location, rotationMatrix);
          }
        }
      };
}
