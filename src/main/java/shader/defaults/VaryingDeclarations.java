/*
 * Holds one GLSL text block declaring the varyings a shader stage shares, for splicing into a
 * larger shader source. v_position and v_normal are always declared; each UV varying is wrapped in
 * the preprocessor flag of its texture, so it exists only when that flag is defined. The block
 * ends with the declaration text of TextureSlot.FALLOFF's transform variable, added outside any
 * #ifdef so it is present whatever flags are set.
 */
package shader.defaults;

import render.shader.pbr.TextureSlot;

public class VaryingDeclarations {
    /**
     * The flag and varying names pair up as TextureShaderFragments writes them, for example
     * v_metallicRoughnessUV under metallicRoughnessTextureFlag and v_atlasUV under
     * atlasTextureFlag, so a vertex shader using both compiles under the same defines.
     * bumpTextureFlag guards v_secondNormalUV rather than a bump-named varying. Each piece ends in
     * a newline so every #ifdef and #endif stands on its own line, as the GLSL preprocessor
     * requires; renaming a flag or varying here means renaming it wherever the code that writes it
     * is generated.
     */
    public static final String varyingSource = "varying vec3 v_position;                      \n" +
            "varying vec3 v_normal;                          \n" +
            "#ifdef tangentFlag                                                                 \n" +
            "    varying vec3 v_tangent;                                                        \n" +
            "#endif                                                                             \n" +
            "#ifdef diffuseTextureFlag                                                          \n" +
            "    varying vec2 v_diffuseUV;                                                      \n" +
            "#endif                                                                             \n" +
            "#ifdef  metallicRoughnessTextureFlag                                               \n" +
            "    varying vec2 v_metallicRoughnessUV;                                            \n" +
            "#endif                                                                             \n" +
            "#ifdef normalTextureFlag                                                           \n" +
            "    varying vec2 v_normalUV;                                                       \n" +
            "#endif                                                                             \n" +
            "#ifdef bumpTextureFlag                                                     \n" +
            "    varying vec2 v_secondNormalUV;                                                 \n" +
            "#endif                                                                             \n" +
            "#ifdef ambientTextureFlag                                                          \n" +
            "    varying vec2 v_ambientUV;                                                      \n" +
            "#endif                                                                             \n" +
            "#ifdef emissiveTextureFlag                                                         \n" +
            "    varying vec2 v_emissiveUV;                                                     \n" +
            "#endif                                                                             \n" +
            "#ifdef  atlasTextureFlag                                               \n" +
            "    varying vec2 v_atlasUV;                                            \n" +
            "#endif                                                                             \n" +
            TextureSlot.FALLOFF.transformVar.declaration;
}
