/*
 * Pairs GLSL uniform names with libGDX material attributes and supplies the code that uploads each
 * value for a renderable. A shader registers each key with its setter. At draw time the setter
 * reads the attribute from combinedAttributes and sends its value to the uniform at inputID.
 * Texture setters bind the texture and upload the unit index, and UV-transform setters read the
 * same texture attribute to send its offset and scale. Color and float setters expect their
 * attribute to be present, while texture and cubemap setters skip missing ones.
 */
package app.render.shader.bindings;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.filter.ArrayUniformSetter;
import app.render.shader.filter.UniformKey;
import app.render.shader.filter.UniformSetter;
import app.material.attributes.FloatWrapper;
import app.material.attributes.TextureWrapper;

/**
 * Uniform keys and their setters for the specular, reflection and shininess inputs of a material.
 */
public class SpecularUniforms {

  /**
   * Each key pairs a GLSL uniform name with the material attribute that feeds it; the setter
   * registered against the key reads that same attribute.
   */
  public static final UniformKey specularColor = new UniformKey("u_specularColor", ColorAttribute.Specular);
  /**
   * specularCoeff and shininessTexture use app-specific attribute keys from FloatWrapper and
   * TextureWrapper rather than libGDX's built-in ones.
   */
  public static final UniformKey specularCoeff = new UniformKey("u_specularCoeff", FloatWrapper.specularCoeffKey);
  public static final UniformKey specularTexture = new UniformKey("u_specularTexture", TextureAttribute.Specular);
  /**
   * Shares the attribute with specularTexture, so the texture and its UV transform are always
   * taken from one TextureAttribute.
   */
  public static final UniformKey specularUVTransform = new UniformKey("u_specularUVTransform", TextureAttribute.Specular);
  /**
   * Reflection color and reflection texture come from separate attributes, so a material can have
   * either one without the other.
   */
  public static final UniformKey reflectionColor = new UniformKey("u_reflectionColor", ColorAttribute.Reflection);
  public static final UniformKey reflectionTexture = new UniformKey("u_reflectionTexture", TextureAttribute.Reflection);
  public static final UniformKey reflectionUVTransform = new UniformKey("u_reflectionUVTransform", TextureAttribute.Reflection);
  public static final UniformKey shininess = new UniformKey("u_shininess", FloatAttribute.Shininess);
  public static final UniformKey shininessTexture = new UniformKey("u_shininessTexture", TextureWrapper.shininessKey);
  /**
   * Like specularUVTransform, it reads the same attribute as its texture key, so both always
   * describe one texture.
   */
  public static final UniformKey shininessUVTransform = new UniformKey("u_shininessUVTransform", TextureWrapper.shininessKey);
  /**
   * It is found only when the combined material and environment attributes hold an environment
   * cubemap.
   */
  public static final UniformKey reflectionCubeMap = new UniformKey("u_reflectionCubeMap", CubemapAttribute.EnvironmentMap);

  /**
   * Color and float setters dereference the attribute without a null check, so they rely on the
   * attribute being present in combinedAttributes whenever the uniform is used.
   */
  public static final ArrayUniformSetter specularColorSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      final ColorAttribute attr = (ColorAttribute) combinedAttributes.get(ColorAttribute.Specular);
      // The color is sent as a vec4 that includes alpha, for example (1, 1, 1, 1) for opaque
      // white.
      shader.set(inputID, attr.color);
    }
  };
  /**
   * Reads FloatWrapper's key but casts the result to FloatAttribute, so the stored attribute must
   * be a FloatAttribute or a subclass of it.
   */
  public static final ArrayUniformSetter specularCoeffSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      final FloatAttribute attr = (FloatAttribute) combinedAttributes.get(FloatWrapper.specularCoeffKey);
      // A missing attribute throws NullPointerException here instead of leaving the uniform unset.
      shader.set(inputID, attr.value);
    }
  };
  public static final ArrayUniformSetter specularTextureSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      final TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Specular);
      // The texture binder returns the unit the texture was bound to, and that unit index is what
      // the sampler uniform receives; an absent texture leaves the uniform untouched.
      if (attr != null) shader.set(inputID, shader.context.textureBinder.bind(attr.textureDescription));
    }
  };
  public static final ArrayUniformSetter specularUVTransformSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      final TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Specular);
      // Packs the transform as (offsetU, offsetV, scaleU, scaleV), for example offset 0.5,0 with
      // scale 2,2 gives vec4(0.5, 0, 2, 2); the shader must read the components in that order.
      if (attr != null) shader.set(inputID, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
    }
  };
  public static final ArrayUniformSetter reflectionColorSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      final ColorAttribute attr = (ColorAttribute) combinedAttributes.get(ColorAttribute.Reflection);
      shader.set(inputID, attr.color);
    }
  };
  public static final ArrayUniformSetter reflectionTextureSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      final TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Reflection);
      // Uses the material's reflection texture attribute, which is separate from the cubemap that
      // reflectionCubeMapSetter binds.
      if (attr != null) shader.set(inputID, shader.context.textureBinder.bind(attr.textureDescription));
    }
  };
  public static final ArrayUniformSetter reflectionUVTransformSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      final TextureAttribute attr = (TextureAttribute) combinedAttributes.get(TextureAttribute.Reflection);
      // For example, scaleU 4 and scaleV 4 with no offset give (0, 0, 4, 4).
      if (attr != null) shader.set(inputID, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
    }
  };
  public static final ArrayUniformSetter shininessSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      final FloatAttribute attr = (FloatAttribute) combinedAttributes.get(FloatAttribute.Shininess);
      // Sends the raw shininess value with no clamping, so 0 or very large values reach the shader
      // as they are.
      shader.set(inputID, attr.value);
    }
  };
  public static final ArrayUniformSetter shininessTextureSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      // The result is cast to TextureWrapper, so an attribute stored under shininessKey that is a
      // plain TextureAttribute throws ClassCastException here.
      final TextureAttribute attr = (TextureWrapper) combinedAttributes.get(TextureWrapper.shininessKey);
      // As in specularTextureSetter, the sampler receives the index of the unit the texture was
      // bound to.
      if (attr != null) shader.set(inputID, shader.context.textureBinder.bind(attr.textureDescription));
    }
  };
  public static final ArrayUniformSetter shininessUVTransformSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      // Uses the same TextureWrapper cast as shininessTextureSetter, so for a given material both
      // fail or both succeed.
      final TextureAttribute attr = (TextureWrapper) combinedAttributes.get(TextureWrapper.shininessKey);
      if (attr != null) shader.set(inputID, attr.offsetU, attr.offsetV, attr.scaleU, attr.scaleV);
    }
  };
  public static final ArrayUniformSetter reflectionCubeMapSetter = new UniformSetter() {

    @Override
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
      final CubemapAttribute attr = (CubemapAttribute) combinedAttributes.get(CubemapAttribute.EnvironmentMap);
      // Binds the environment cubemap through the same texture binder as the 2D maps, so it takes
      // a texture unit too; no cubemap means no upload.
      if (attr != null) shader.set(inputID, shader.context.textureBinder.bind(attr.textureDescription));
    }
  };

}
