/*
 * Builds the GLSL source of a vertex shader that does the work of both other programs: like the
 * default one it passes world position, normal, optional tangent and all texture UVs including
 * normal and bump maps, and like the Gouraud one it computes a hemisphere light term per vertex.
 * The light is packed into vec4 v_lightColor, with rgb carrying the colour and alpha carrying the
 * reflection facing factor, so one varying serves both. The string is assembled once at class load
 * from fixed text and TextureShaderFragments, with texCoordPrelude first inside main as the
 * per-texture fragments require.
 */
package shader.programs;

import shader.texture.TextureShaderFragments;

/**
 * Holds only the static source. The varyings it declares must line up, in name and type, with the
 * fragment shader it is paired with; v_lightColor is a vec4 here but a vec3 in the Gouraud
 * program, so the fragment stages written for the two are not interchangeable.
 */
public class ReflectionVertexShader {
    /**
     * v_lightColor.a is set to 0 before the reflection block so it has a defined value when
     * reflectionTextureFlag is off. Unlike the Gouraud program, light and fresnel use v_normal as
     * produced by u_normalMatrix without normalizing, so they match that program only while the
     * matrix keeps normals at unit length; a matrix that doubles lengths turns an upward normal's
     * light into (2 + 2.5) * 0.25 = 1.125. Fresnel for a vertex seen head-on is 1, and with
     * HBMModelFlag, shininessFlag and u_shininess = 0.4 it becomes 0.6.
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
            "#ifdef emissiveColorFlag                                                           \n" +
            "    uniform vec4 u_emissiveColor;                                                  \n" +
            "#endif                                                                             \n" +
            "#ifdef specularColorFlag                                                           \n" +
            "    uniform vec4 u_specularColor;                                                  \n" +
            "#endif                                                                             \n" +
            "#ifdef shininessFlag                                                               \n" +
            "    uniform float u_shininess;                                                     \n" +
            "#endif                                                                             \n" +
            "uniform vec4 u_cameraPosition;          \n" + "uniform vec3 u_cameraDirection;        \n" +
            "uniform vec3 u_cameraUp;                      \n" + "uniform vec3 u_cameraRight;                \n" +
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
            "varying vec4 v_lightColor;                                                 \n" +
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
            "void main(){                                                               \n" +
            TextureShaderFragments.texCoordPrelude +
            TextureShaderFragments.diffuseTextureCode +
            TextureShaderFragments.specularTextureCode +
            TextureShaderFragments.normalTextureCode +
            TextureShaderFragments.bumpTextureCode +
            TextureShaderFragments.ambientTextureCode +
            TextureShaderFragments.alphaMaskTextureCode +
            "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n" +
            "    v_position = worldPos.xyz;                                             \n" +
            "    v_normal = u_normalMatrix * a_normal;                                  \n" +
            "    #if defined(tangentFlag)                                               \n" +
            "        v_tangent = u_normalMatrix * a_tangent;                            \n" +
            "    #endif                                                                 \n" +
            "    float light = (dot(v_normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;       \n" +
            "    vec3 lightColor = vec3(light, light, light);                           \n" +
            "    #ifdef emissiveColorFlag                                               \n" +
            "        lightColor += u_emissiveColor.xyz;                                 \n" +
            "    #endif                                                                 \n" +
            "    v_lightColor.rgb = max(lightColor, 0.0);                               \n" +
            "    v_lightColor.a = 0.0;                                                  \n" +
            "    #ifdef reflectionTextureFlag                                           \n" +
            "        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n" +
            "        float fresnel = max(0.0, dot(camDir, v_normal));                   \n" +
            "        #if defined(HBMModelFlag) && defined(shininessFlag)                \n" +
            "            fresnel *= (1.0 - u_shininess);                                \n" +
            "        #endif                                                             \n" +
            "        v_lightColor.a = fresnel;                                          \n" +
            "    #endif                                                                 \n" +
            "    gl_Position = u_projViewTrans * worldPos;                              \n" +
            "}                                                                          \n";
}
