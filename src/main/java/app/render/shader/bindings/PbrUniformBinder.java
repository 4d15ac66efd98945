/*
 * Extends the base material uniform registration with the PBR uniforms from PbrUniforms, all on
 * the same shader.
 */
package app.render.shader.bindings;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public class PbrUniformBinder extends UniformBinder {

  public PbrUniformBinder(InnerBaseShader shader) {
    super(shader);
  }

  @Override
  public void registerAll() {
    // The base material uniforms are registered first and the PBR ones after, so a shader given
    // this binder gets both sets.
    super.registerAll();
    shader.register(PbrUniforms.ROUGHNESS, PbrUniforms.ROUGHNESS_SETTER);
    shader.register(PbrUniforms.FALLOFF_TEXTURE, PbrUniforms.FALLOFF_TEXTURE_SETTER);
    shader.register(PbrUniforms.FALLOFF_UV_TRANSFORM, PbrUniforms.FALLOFF_UV_OFFSET_SETTER);

    shader.register(PbrUniforms.NB_TEXTURE_ATLAS, PbrUniforms.NB_TEXTURE_ATLAS_SETTER);

    // The atlas texture and its offset and scale transform share TextureWrapper.atlasKey.
    shader.register(PbrUniforms.ATLAS_TEXTURE, PbrUniforms.ATLAS_TEXTURE_SETTER);
    shader.register(PbrUniforms.ATLAS_UV_TRANSFORM, PbrUniforms.ATLAS_UV_OFFSET_SETTER);

    shader.register(
        PbrUniforms.METALLIC_ROUGHNESS_TEXTURE, PbrUniforms.METALLIC_ROUGHNESS_TEXTURE_SETTER);
    shader.register(
        PbrUniforms.METALLIC_ROUGHNESS_UV_TRANSFORM,
        PbrUniforms.METALLIC_ROUGHNESS_UV_OFFSET_SETTER);
    shader.register(
        PbrUniforms.METALLIC_ROUGHNESS_UV_ATLAS_TRANSFORM,
        PbrUniforms.METALLIC_ROUGHNESS_UV_ATLAS_SETTER);

    shader.register(PbrUniforms.METALLIC, PbrUniforms.METALLIC_SETTER);
    shader.register(PbrUniforms.ENVIRONMENT_COEFF, PbrUniforms.ENVIRONMENT_COEFF_SETTER);
  }
}
