/*
 * Builds the GLSL source of a vertex shader that lights each vertex itself and hands the fragment
 * stage a ready colour in v_lightColor instead of a normal. Texture UVs come from the shared
 * TextureShaderFragments code for diffuse, specular, ambient and alpha-mask maps only; no normal
 * or bump code is spliced in, so those maps get no UVs here. When reflectionTextureFlag is defined
 * it also outputs sphere-map coordinates and a facing factor per vertex. The string is built once
 * when the class loads, and the flags defined at compile time choose which blocks remain.
 */
package shader.programs;

import shader.texture.TextureShaderFragments;

/**
 * Holds only the static source. Because lighting is done per vertex, the result is interpolated
 * linearly across each triangle, and the fragment stage receives no world position or normal to
 * relight with. The normal is normalized before any use, so the light, sphere-map and fresnel
 * ranges described below hold even when u_normalMatrix scales lengths.
 */
public class GouraudVertexShader {
    /**
     * The light term maps the normal's upward component from -1..1 onto 0.375..0.875 through (n.y
     * + 2.5) * 0.25: a face pointing up gets 0.875, a vertical one 0.625, one pointing down 0.375.
     * Emissive colour is added on top and only negatives are clamped, so channels can exceed 1.
     * For reflections the camera's right axis is rebuilt as normalize(cross(direction, up)), and
     * the sphere-map UV is the normal projected on right and up, halved into -0.5..0.5. Fresnel is
     * 1 facing the camera and 0 at grazing; with shininessFlag and HBMModelFlag, u_shininess =
     * 0.25 turns 1 into 0.75.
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
            "#ifdef alphaMaskFlag                                                               \n" +
            "    uniform vec4 u_alphaMaskUVTransform;                                           \n" +
            "#endif                                                                             \n" +
            "varying vec3 v_lightColor;                                                         \n" +
            "#ifdef reflectionTextureFlag                                               \n" +
            "    varying vec2 v_sphereMap;                                              \n" +
            "    varying float v_fresnel;                                               \n" +
            "#endif                                                                     \n" +
            "#ifdef diffuseTextureFlag                                                          \n" +
            "    varying vec2 v_diffuseUV;                                                      \n" +
            "#endif                                                                             \n" +
            "#ifdef specularTextureFlag                                                         \n" +
            "    varying vec2 v_specularUV;                                                     \n" +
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
            TextureShaderFragments.ambientTextureCode +
            TextureShaderFragments.alphaMaskTextureCode +
            "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                  \n" +
            "    vec3 normal = normalize(u_normalMatrix * a_normal);                    \n" +
            "    float light = (dot(normal, vec3(0.0, 1.0, 0.0)) + 2.5) * 0.25;         \n" +
            "    vec3 lightColor = vec3(light, light, light);                           \n" +
            "    #ifdef emissiveColorFlag                                               \n" +
            "        lightColor += u_emissiveColor.xyz;                                 \n" +
            "    #endif                                                                 \n" +
            "    v_lightColor = max(lightColor, 0.0);                                   \n" +
            "    #ifdef reflectionTextureFlag                                           \n" +
            "        vec3 cameraRight = normalize(cross(u_cameraDirection.xyz, u_cameraUp.xyz));\n" +
            "        v_sphereMap = vec2(dot(cameraRight, normal), dot(u_cameraUp, normal)) * 0.5;\n" +
            "        vec3 camDir = normalize(u_cameraPosition.xyz - worldPos.xyz);      \n" +
            "        float fresnel = max(0.0, dot(camDir, normal));                     \n" +
            "        #if defined(shininessFlag) && defined(HBMModelFlag)                \n" +
            "            fresnel *= (1.0 - u_shininess);                                \n" +
            "        #endif                                                             \n" +
            "        v_fresnel = fresnel;                                               \n" +
            "    #endif                                                                 \n" +
            "    gl_Position = u_projViewTrans * worldPos;                              \n" +
            "}                                                                          \n";
}
