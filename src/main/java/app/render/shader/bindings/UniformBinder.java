/*
 * Registers every MaterialUniforms key with its matching setter on one shader through
 * shader.register. Subclasses add more uniforms by overriding registerAll and calling this version
 * first, as PbrUniformBinder does.
 */
package app.render.shader.bindings;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public class UniformBinder {
  /**
   * The field is public and non-final, so registerAll uses whatever shader it holds at the time of
   * the call.
   */
  public InnerBaseShader shader;

  public UniformBinder(InnerBaseShader shader) {
    this.shader = shader;
  }

  public void registerAll() {
    // Each key is paired with the setter that reads the attribute the key names, here
    // DIFFUSE_COLOR with ColorAttribute.Diffuse.
    shader.register(MaterialUniforms.DIFFUSE_COLOR, MaterialUniforms.DIFFUSE_COLOR_SETTER);
    shader.register(MaterialUniforms.DIFFUSE_COEFF, MaterialUniforms.DIFFUSE_COEFF_SETTER);
    shader.register(MaterialUniforms.DIFFUSE_TEXTURE, MaterialUniforms.DIFFUSE_TEXTURE_SETTER);
    // Transform keys take the OFFSET setters, which send offset and scale together.
    shader.register(MaterialUniforms.DIFFUSE_UV_TRANSFORM, MaterialUniforms.DIFFUSE_UV_OFFSET_SETTER);
    shader.register(
        MaterialUniforms.DIFFUSE_UV_ATLAS_TRANSFORM, MaterialUniforms.DIFFUSE_UV_ATLAS_SETTER);

    shader.register(MaterialUniforms.EMISSIVE_COLOR, MaterialUniforms.EMISSIVE_COLOR_SETTER);
    shader.register(MaterialUniforms.EMISSIVE_TEXTURE, MaterialUniforms.EMISSIVE_TEXTURE_SETTER);
    shader.register(
        MaterialUniforms.EMISSIVE_UV_TRANSFORM, MaterialUniforms.EMISSIVE_UV_OFFSET_SETTER);
    shader.register(
        MaterialUniforms.EMISSIVE_UV_ATLAS_TRANSFORM, MaterialUniforms.EMISSIVE_UV_ATLAS_SETTER);

    shader.register(MaterialUniforms.NORMAL_TEXTURE, MaterialUniforms.NORMAL_TEXTURE_SETTER);
    shader.register(MaterialUniforms.NORMAL_UV_TRANSFORM, MaterialUniforms.NORMAL_UV_OFFSET_SETTER);
    shader.register(
        MaterialUniforms.NORMAL_UV_ATLAS_TRANSFORM, MaterialUniforms.NORMAL_UV_ATLAS_SETTER);

    // The second normal map is bound through the Bump setters, which read TextureAttribute.Bump.
    shader.register(MaterialUniforms.SECOND_NORMAL_TEXTURE, MaterialUniforms.BUMP_TEXTURE_SETTER);
    shader.register(
        MaterialUniforms.SECOND_NORMAL_UV_TRANSFORM, MaterialUniforms.BUMP_UV_OFFSET_SETTER);

    shader.register(MaterialUniforms.AMBIENT_TEXTURE, MaterialUniforms.AMBIENT_TEXTURE_SETTER);
    shader.register(
        MaterialUniforms.AMBIENT_UV_TRANSFORM, MaterialUniforms.AMBIENT_UV_OFFSET_SETTER);

    shader.register(MaterialUniforms.ALPHA_MASK, MaterialUniforms.ALPHA_MASK_SETTER);
    shader.register(
        MaterialUniforms.ALPHA_MASK_UV_TRANSFORM, MaterialUniforms.ALPHA_MASK_UV_OFFSET_SETTER);

    // Texture rotation is sent as a matrix built from a float attribute.
    shader.register(MaterialUniforms.TEXTURE_ROTATION, MaterialUniforms.TEXTURE_ROTATION_SETTER);
  }
}
