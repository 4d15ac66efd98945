/*
 * Builds the GLSL source of a vertex shader that moves each vertex into world space and passes
 * position, normal and an optional tangent on, plus one UV varying per enabled texture. The text
 * is assembled once, when the class loads, by concatenating fixed declarations with fragments from
 * TextureShaderFragments. Those fragments read the texCoord0..9 locals and the per-texture
 * uniforms and varyings, so the declarations must come first and texCoordPrelude must come right
 * after the opening of main, before any per-texture fragment. Which blocks survive is decided by
 * the flags defined when the shader is compiled.
 */
package shader.programs;

import shader.texture.TextureShaderFragments;

/**
 * Only a holder for the static source string; nothing here is instantiated or changed at run time.
 * The varyings declared below must match, by name and type, those the paired fragment shader
 * reads. Each UV varying is guarded by the same flag as its transform uniform and as the fragment
 * that writes it, so the uniform, the varying and the writing code appear or vanish together.
 */
public class DefaultVertexShader {
    /**
     * Each texture's UV is the chosen attribute set, possibly rotated, times the .zw scale plus
     * the .xy offset of its transform: with diffuseTextureFlag and diffuseTextureTexCoord1
     * defined, u_diffuseUVTransform = (0.5, 0, 2, 2) and a_texCoord1 = (0.25, 0.25), v_diffuseUV =
     * (0.5, 0) + (0.25, 0.25) * (2, 2) = (1.0, 0.5). Ambient UVs skip both transform and rotation.
     * v_normal is the u_normalMatrix product left unnormalized, and v_tangent is written only
     * under tangentFlag although a_tangent is always declared. gl_Position applies u_projViewTrans
     * to the same world position stored in v_position.
     */
    public static final String source = "#ifdef GL_ES                                                                       \n" +
            "    precision highp float;                                                         \n" +
            "#endif                                                                             \n" +
            "attribute vec3 a_position;                                                         \n" +
            "attribute vec3 a_normal;                                                           \n" +
            "attribute vec3 a_tangent;                                                          \n" +
            "attribute vec2 a_texCoord0;                                                        \n" +
            "attribute vec2 a_texCoord1;                                                        \n" +
            "attribute vec2 a_texCoord2;                                                        \n" +
            "attribute vec2 a_texCoord3;                                                        \n" +
            "attribute vec2 a_texCoord4;                                                        \n" +
            "attribute vec2 a_texCoord5;                                                        \n" +
            "attribute vec2 a_texCoord6;                                                        \n" +
            "attribute vec2 a_texCoord7;                                                        \n" +
            "attribute vec2 a_texCoord8;                                                        \n" +
            "attribute vec2 a_texCoord9;                                                        \n" +

            "uniform mat4 u_worldTrans;                                                         \n" +
            "uniform mat4 u_projViewTrans;                                                      \n" +
            "uniform mat4 u_viewTrans;                                                          \n" +
            "uniform mat4 u_viewWorldTrans;                                                     \n" +
            "uniform mat3 u_normalMatrix;                                                       \n" +
            "#ifdef textureRotationFlag                                                         \n" +
            "   uniform mat3 u_textureRotation;                                         \n" +
            "#endif                                                                     \n" +
            "#ifdef diffuseTextureFlag                                                          \n" +
            "    uniform vec4 u_diffuseUVTransform;                                             \n" +
            "#endif                                                                             \n" +
            "#ifdef specularTextureFlag                                                         \n" +
            "    uniform vec4 u_specularUVTransform;                                            \n" +
            "#endif                                                                             \n" +
            "#ifdef normalTextureFlag                                                           \n" +
            "    uniform vec4 u_normalUVTransform;                                              \n" +
            "#endif                                                                             \n" +
            "#ifdef bumpTextureFlag                                                     \n" +
            "    uniform vec4 u_secondNormalUVTransform;                                \n" +
            "#endif                                                                     \n" +
            "#ifdef alphaMaskFlag                                                               \n" +
            "    uniform vec4 u_alphaMaskUVTransform;                                           \n" +
            "#endif                                                                             \n" +
            "varying vec3 v_position;                      \n" +
            "varying vec3 v_normal;                          \n" +
            "#ifdef tangentFlag                                                                 \n" +
            "    varying vec3 v_tangent;                                                        \n" +
            "#endif                                                                             \n" +
            "#ifdef diffuseTextureFlag                                                          \n" +
            "    varying vec2 v_diffuseUV;                                                      \n" +
            "#endif                                                                             \n" +
            "#ifdef specularTextureFlag                                                         \n" +
            "    varying vec2 v_specularUV;                                                     \n" +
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
            "#ifdef alphaMaskFlag                                                               \n" +
            "    varying vec2 v_alphaMaskUV;                                                    \n" +
            "#endif                                                                             \n" +
            "void main() {                                                          \n" +
            TextureShaderFragments.texCoordPrelude +
            TextureShaderFragments.diffuseTextureCode +
            TextureShaderFragments.specularTextureCode +
            TextureShaderFragments.normalTextureCode +
            TextureShaderFragments.bumpTextureCode +
            TextureShaderFragments.ambientTextureCode +
            TextureShaderFragments.alphaMaskTextureCode +
            "                                                                       \n" +
            "    // world space position                                            \n" +
            "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);              \n" +
            "    v_position = worldPos.xyz;                                         \n" +
            "                                                                       \n" +
            "    // world space normals                                             \n" +
            "    v_normal = u_normalMatrix * a_normal;                              \n" +
            "    #if defined(tangentFlag)                                           \n" +
            "        v_tangent = u_normalMatrix * a_tangent;                        \n" +
            "    #endif                                                             \n" +
            "                                                                       \n" +
            "    // finish                                                          \n" +
            "    gl_Position = u_projViewTrans * worldPos;                          \n" +
            "    }";
}
