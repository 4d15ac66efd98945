package app.render.shader.bindings;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Registers the material uniforms of {@link MaterialUniforms2} on top of the base bindings.
 */
public class DefaultUniformBinder extends UniformBinder {

  public DefaultUniformBinder(InnerBaseShader defaultShader) {
    super(defaultShader);
  }

  /**
   * Base uniforms are registered first, then the material inputs; each key is registered exactly
   * once.
   */
  @Override
  public void registerAll() {
    super.registerAll();
    shader.register(MaterialUniforms2.specularColor, MaterialUniforms2.specularColorSetter);
    shader.register(MaterialUniforms2.specularCoeff, MaterialUniforms2.specularCoeffSetter);
    shader.register(MaterialUniforms2.specularTexture, MaterialUniforms2.specularTextureSetter);
    shader.register(MaterialUniforms2.specularUVTransform, MaterialUniforms2.specularUVTransformSetter);
    shader.register(MaterialUniforms2.reflectionColor, MaterialUniforms2.reflectionColorSetter);
    shader.register(MaterialUniforms2.reflectionTexture, MaterialUniforms2.reflectionTextureSetter);
    // The cubemap is registered between the reflection texture and its UV transform, and nothing
    // shown depends on that order.
    shader.register(MaterialUniforms2.reflectionCubeMap, MaterialUniforms2.reflectionCubeMapSetter);
    shader.register(MaterialUniforms2.reflectionUVTransform, MaterialUniforms2.reflectionUVTransformSetter);
    shader.register(MaterialUniforms2.shininess, MaterialUniforms2.shininessSetter);
    shader.register(MaterialUniforms2.shininessTexture, MaterialUniforms2.shininessTextureSetter);
    shader.register(MaterialUniforms2.shininessUVTransform, MaterialUniforms2.shininessUVTransformSetter);
  }

}
