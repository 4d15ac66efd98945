/*
 * Extends the base uniform registration with eleven material uniforms covering specular colour,
 * coefficient and texture, reflection colour, texture and cube map, and shininess, each paired
 * with the setter that supplies its value. registerAll runs the parent's registrations first, then
 * registers these on the same shader handed to the constructor.
 */
package app.render.shader.bindings;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Registers the material uniforms of {@link SpecularUniforms} on top of the base bindings.
 */
public class DefaultUniformBinder extends UniformBinder {

  public DefaultUniformBinder(InnerBaseShader defaultShader) {
    super(defaultShader);
  }

  @Override
  public void registerAll() {
    // The parent call keeps the base uniforms registered; leaving it out would leave the shader
    // with only these eleven material entries.
    super.registerAll();
    shader.register(SpecularUniforms.specularColor, SpecularUniforms.specularColorSetter);
    shader.register(SpecularUniforms.specularCoeff, SpecularUniforms.specularCoeffSetter);
    shader.register(SpecularUniforms.specularTexture, SpecularUniforms.specularTextureSetter);
    shader.register(SpecularUniforms.specularUVTransform, SpecularUniforms.specularUVTransformSetter);
    shader.register(SpecularUniforms.reflectionColor, SpecularUniforms.reflectionColorSetter);
    shader.register(SpecularUniforms.reflectionTexture, SpecularUniforms.reflectionTextureSetter);
    shader.register(SpecularUniforms.reflectionCubeMap, SpecularUniforms.reflectionCubeMapSetter);
    shader.register(SpecularUniforms.reflectionUVTransform, SpecularUniforms.reflectionUVTransformSetter);
    shader.register(SpecularUniforms.shininess, SpecularUniforms.shininessSetter);
    shader.register(SpecularUniforms.shininessTexture, SpecularUniforms.shininessTextureSetter);
    shader.register(SpecularUniforms.shininessUVTransform, SpecularUniforms.shininessUVTransformSetter);
  }

}
