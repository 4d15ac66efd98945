/*
 * Supplies the GLSL vertex and fragment source pair for each of three render quality levels. The
 * pairs are built once in the constructor and handed out by quality on request. Each pair is a
 * ShaderProgramSource tagged with its quality: the vertex half comes from a shared shader class,
 * and the fragment half is an inline string. All three fragment stages run in the same broad
 * order: base color from the diffuse texture or color, opacity, lighting, saturation and contrast,
 * brightness, a screen-space fake reflection, the ambient texture, the alpha mask, then alpha
 * handling. They differ mainly in whether lighting, the normal and the reflection weight are
 * computed per vertex or per pixel.
 */
package app.render.shader2;

import app.render.shader.filter.ShaderProgramSource;
import app.ui.editor.EditorScene.Quality;
import java.util.EnumMap;
import java.util.Map;
import shader.programs.DefaultVertexShader;
import shader.programs.GouraudVertexShader;
import shader.programs.ReflectionVertexShader;

/**
 * Implements ShaderConfigSource with a fixed table: one program per quality level, built in the
 * constructor and served by getShaderConfig. Lookups return the stored objects themselves. A
 * change made through one returned reference therefore shows up in every later lookup of that
 * level.
 */
public class DefaultShaderProvider implements ShaderConfigSource {
    
    /**
     * Table from Quality to program. The EnumMap holds at most one entry per constant and throws
     * on a null key in put. The field is public and mutable, so entries can be added, replaced or
     * removed after construction. getShaderConfig reads whatever the map holds at call time. Only
     * LOW, MEDIUM and HIGH are filled here.
     */
    public Map<Quality, ShaderProgramSource> shaders = new EnumMap<>(Quality.class);
    
    /**
     * Builds the three programs eagerly, once per provider instance. Each fragment string is made
     * only of literals, so Java folds it into one constant at compile time. All three share the
     * same grading step. Intensity is the dot product with weights that sum to 1.0. Saturation
     * mixes from that gray toward the color, contrast mixes from 0.5 gray toward the result, and
     * then u_luminosity is added. For (0.8, 0.4, 0.2) at saturation 0, every channel becomes about
     * 0.471. At contrast 0, every channel becomes 0.5. With both at 1, the color is unchanged.
     */
    public DefaultShaderProvider() {
        // LOW pairs the Gouraud vertex stage with a fragment stage that does no per-pixel
        // lighting. It multiplies the base color by the interpolated v_lightColor and takes the
        // sphere-map offset and fresnel weight straight from vertex varyings. Every source line
        // ends in \n because each #ifdef, #if and #endif must start its own line, and each
        // in-string // comment must end before the next statement. When HBMModelFlag is undefined,
        // reflection alpha is copied from the green channel, and the whole reflection, alpha
        // included, is added with weight 1 - v_fresnel. Alpha test discards below a fixed 0.5.
        shaders.put(Quality.LOW, new ShaderProgramSource(Quality.LOW, 
        /*\
         * Vertex shader
         \*/
        GouraudVertexShader.source,
        /*\
         * Fragment shader
         \*/
        "#ifdef GL_ES                                                                       \n" +
        "    precision highp float;                                                         \n" +
        "#endif                                                                             \n" +
        "#ifdef diffuseTextureFlag                                                          \n" +
        "    uniform sampler2D u_diffuseTexture;                                            \n" +
        "#endif                                                                             \n" +
        "#ifdef specularTextureFlag                                                         \n" +
        "    uniform sampler2D u_specularTexture;                                           \n" +
        "#endif                                                                             \n" +
        "#ifdef ambientTextureFlag                                                          \n" +
        "    uniform sampler2D u_ambientTexture;                                            \n" +
        "#endif                                                                             \n" +
        "#ifdef reflectionTextureFlag                                                       \n" +
        "    uniform sampler2D u_reflectionTexture;                                         \n" +
        "#endif                                                                             \n" +
        "#ifdef alphaMaskFlag                                                               \n" +
        "    uniform sampler2D u_alphaMask;                                                 \n" +
        "#endif                                                                             \n" +
        "uniform vec2 u_screenSize;                  \n" +
        "#ifdef diffuseColorFlag                                                            \n" +
        "    uniform vec4 u_diffuseColor;                                                   \n" +
        "#endif                                                                             \n" +
        "#ifdef reflectionColorFlag                                                         \n" +
        "    uniform vec4 u_reflectionColor;                                                \n" +
        "#endif                                                                             \n" +
        "#ifdef specularColorFlag                                                           \n" +
        "    uniform vec4 u_specularColor;                                                  \n" +
        "#endif                                                                             \n" +
        "uniform float u_opacity;                       \n" +
        "#ifdef shininessFlag                                                               \n" +
        "    uniform float u_shininess;                                                     \n" +
        "#endif                                                                             \n" +
        "uniform vec3 u_luminosity;                  \n" +
        "uniform float u_contrast;                     \n" +
        "uniform float u_saturation;                 \n" +   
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
        "void main() {                                                              \n" +
        "    vec4 finalColor = vec4(0.0);                                           \n" +
        "    #ifdef diffuseTextureFlag                                              \n" +
        "        vec4 diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);    \n" +
        "        #if defined(HBMModelFlag) || !defined(diffuseColorFlag)            \n" +
        "            finalColor = diffuseTexture;                                   \n" +
        "        #else                                                              \n" +
        "            finalColor = diffuseTexture*u_diffuseColor;                    \n" +
        "        #endif                                                             \n" +
        "    #elif defined(diffuseColorFlag)                                        \n" +
        "        finalColor = u_diffuseColor;                                       \n" +
        "        #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))\n" +
        "            finalColor.xyz += u_specularColor.xyz;                         \n" +   
        "            finalColor.xyz /= 2.0;                                         \n" +
        "        #endif                                                             \n" +
        "    #endif                                                                 \n" +
        "    finalColor.w *= u_opacity;                                             \n" +
        "    finalColor.xyz *= v_lightColor;                                        \n" +
        "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                          \n" +
        "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                   \n" +
        "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                  \n" +
        "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);          \n" +
        "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                  \n" +
        "    finalColor.rgb += u_luminosity;                                        \n" +
        "    #ifdef reflectionTextureFlag                                           \n" +
        "        #ifdef specularTextureFlag                                         \n" +
        "            vec4 specularTexture;                                          \n" +
        "            specularTexture = texture2D(u_specularTexture, v_specularUV);  \n" +
        "        #endif                                                             \n" +
        "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space\n" +
        "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + v_sphereMap * 0.5; \n" +
        "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);\n" +
        "        #ifdef reflectionColorFlag                                         \n" +
        "            reflection.xyz *= u_reflectionColor.xyz;                       \n" +
        "        #endif                                                             \n" +
        "        #ifdef specularTextureFlag                                         \n" +
        "            reflection *= specularTexture;                                 \n" +
        "        #endif                                                             \n" +
        "        #ifdef HBMModelFlag                                                \n" +
        "            #if defined(specularColorFlag) && !defined(specularTextureFlag)\n" +
        "                reflection.xyz *= u_specularColor.xyz;                     \n" +
        "            #endif                                                         \n" +
        "            #ifdef shininessFlag                                           \n" +
        "                finalColor.xyz += reflection.xyz*v_fresnel*u_shininess;    \n" +
        "            #else                                                          \n" +
        "                finalColor.xyz += reflection.xyz*v_fresnel;                \n" +
        "            #endif                                                         \n" +
        "        #else                                                              \n" +
        "            reflection.w = reflection.y;                                   \n" +
        "            finalColor += reflection*(1.0- v_fresnel);                     \n" +
        "        #endif                                                             \n" +
        "    #endif                                                                 \n" +
        "    #ifdef ambientTextureFlag                                              \n" +
        "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;    \n" +
        "    #endif                                                                 \n" +
        "    #ifdef alphaMaskFlag                                                   \n" +
        "        finalColor.w = texture2D(u_alphaMask,v_alphaMaskUV).w;             \n" +
        "    #endif                                                                 \n" +
        "    #ifndef blendedFlag                                                    \n" +
        "        finalColor.w = 1.0;                                                \n" +
        "    #endif                                                                 \n" +
        "    #ifdef alphaTestFlag                                                   \n" +
        "        if (finalColor.w < 0.5)                                            \n" +
        "            discard;                                                       \n" +
        "    #endif                                                                 \n" +
        "    gl_FragColor = finalColor;                                             \n" +
        "}                                                                          \n"));
        
        // MEDIUM keeps vertex lighting from v_lightColor.rgb, computes the normal per pixel, and
        // uses v_lightColor.a as the reflection weight. With tangentFlag, T is the tangent made
        // orthogonal to the normal and B is N cross T. A normal-map texel is decoded by rgb*2-1,
        // so (0.5, 0.5, 1.0) becomes (0, 0, 1) and maps back to the surface normal. A second map
        // is applied in a basis rebuilt around the first result. Without tangentFlag, the decoded
        // texel is used directly, with no basis. The normal feeds only the sphere-map offset,
        // measured against u_cameraRight and u_cameraUp.
        shaders.put(Quality.MEDIUM, new ShaderProgramSource(Quality.MEDIUM, 
        /*\
         * Vertex shader
         \*/
        ReflectionVertexShader.source,
        /*\
         * Fragment shader
         \*/
        "#ifdef GL_ES                                                                       \n" +
        "    precision highp float;                                                         \n" +
        "#endif                                                                             \n" +
        "#ifdef diffuseTextureFlag                                                          \n" +
        "    uniform sampler2D u_diffuseTexture;                                            \n" +
        "#endif                                                                             \n" +
        "#ifdef specularTextureFlag                                                         \n" +
        "    uniform sampler2D u_specularTexture;                                           \n" +
        "#endif                                                                             \n" +
        "#ifdef ambientTextureFlag                                                          \n" +
        "    uniform sampler2D u_ambientTexture;                                            \n" +
        "#endif                                                                             \n" +
        "#ifdef reflectionTextureFlag                                                       \n" +
        "    uniform sampler2D u_reflectionTexture;                                         \n" +
        "#endif                                                                             \n" +
        "#ifdef normalTextureFlag                                                           \n" +
        "    uniform sampler2D u_normalTexture;                                             \n" +
        "#endif                                                                             \n" +
        "#ifdef bumpTextureFlag                                                     \n" +
        "    uniform sampler2D u_secondNormalTexture;                               \n" +
        "#endif                                                                     \n" +
        "#ifdef alphaMaskFlag                                                               \n" +
        "    uniform sampler2D u_alphaMask;                                                 \n" +
        "#endif                                                                             \n" +
        "uniform vec3 u_cameraUp;                      \n" +
        "uniform vec4 u_cameraPosition;          \n" +
        "uniform vec3 u_cameraRight;                \n" +
        "uniform vec2 u_screenSize;                  \n" +
        "#ifdef diffuseColorFlag                                                            \n" +
        "    uniform vec4 u_diffuseColor;                                                   \n" +
        "#endif                                                                             \n" +
        "#ifdef specularColorFlag                                                           \n" +
        "    uniform vec4 u_specularColor;                                                  \n" +
        "#endif                                                                             \n" +
        "#ifdef shininessFlag                                                               \n" +
        "    uniform float u_shininess;                                                     \n" +
        "#endif                                                                             \n" +
        "#ifdef reflectionColorFlag                                                         \n" +
        "    uniform vec4 u_reflectionColor;                                                \n" +
        "#endif                                                                             \n" +
        "uniform float u_opacity;                       \n" +
        "uniform vec3 u_luminosity;                  \n" +
        "uniform float u_contrast;                     \n" +
        "uniform float u_saturation;                 \n" +   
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
        "void main()                                                                \n" +
        "{                                                                          \n" +
        "    vec3 camDir = normalize(u_cameraPosition.xyz - v_position);            \n" +
        "    vec4 finalColor = vec4(0.0);                                           \n" +
        "    #ifdef diffuseTextureFlag                                              \n" +
        "        vec4 diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);    \n" +
        "        #if defined(HBMModelFlag) || !defined(diffuseColorFlag)            \n" +
        "            finalColor = diffuseTexture;                                   \n" +
        "        #else                                                              \n" +
        "            finalColor = diffuseTexture*u_diffuseColor;                    \n" +
        "        #endif                                                             \n" +
        "    #elif defined(diffuseColorFlag)                                        \n" +
        "        finalColor = u_diffuseColor;                                       \n" +
        "        #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))\n" +
        "            finalColor.xyz += u_specularColor.xyz;                         \n" +   
        "            finalColor.xyz /= 2.0;                                         \n" +
        "        #endif                                                             \n" +
        "    #endif                                                                 \n" +
        "    finalColor.w *= u_opacity;                                             \n" +
        "    finalColor.xyz *= v_lightColor.rgb;                                    \n" +
        "    #if defined(tangentFlag)                                                                                           \n" +
        "            vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);                                       \n" +
        "            vec3 B = cross(v_normal, T);                                                                               \n" +
        "            mat3 tsb = mat3(T, B, normalize(v_normal));                                                                \n" +
        "           #ifdef normalTextureFlag // use normalmap                                                                   \n" +
        "               vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                          \n" +
        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n" +
        "               #ifdef bumpTextureFlag                                                                                  \n" +
        "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                            \n" +
        "                       vec3 newTan = normalize(cross(newBiTan, normal));                                               \n" +
        "                       tsb = mat3(newTan, -newBiTan, normal);                                                          \n" +
        "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);           \n" +
        "                       normal = tsb * texN;                                                                            \n" +
        "               #endif                                                                                                  \n" +
        "           #elif defined(bumpTextureFlag)                                                                              \n" +
        "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);              \n" +
        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n" +
        "           #else                                                                                                       \n" +
        "               vec3 normal = normalize(v_normal);                                                                      \n" +
        "           #endif                                                                                                      \n" +
        "    #elif defined(normalTextureFlag)                                       \n" +
        "        vec3 normal = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0).xyz;\n" +
        "    #else                                                                  \n" +
        "        vec3 normal = normalize(v_normal); //interpolated, so normalized is preferable\n" +
        "    #endif                                                                 \n" +
        "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                          \n" +
        "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                   \n" +
        "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                  \n" +
        "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);          \n" +
        "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                  \n" +
        "    finalColor.rgb += u_luminosity;                                        \n" +
        "    #ifdef reflectionTextureFlag                                           \n" +
        "        #ifdef specularTextureFlag                                         \n" +
        "            vec4 specularTexture;                                          \n" +
        "            specularTexture = texture2D(u_specularTexture, v_specularUV);  \n" +
        "        #endif                                                             \n" +
        "        vec2 sphereMap = -vec2(dot(u_cameraRight, normal), dot(u_cameraUp, normal));//normal in screen space\n" +
        "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space\n" +
        "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + sphereMap * 0.5;   \n" +
        "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);\n" +
        "        #ifdef reflectionColorFlag                                         \n" +
        "            reflection.xyz *= u_reflectionColor.xyz; //does not affect alpha (xyz)\n" +
        "        #endif                                                             \n" +
        "        #ifdef specularTextureFlag                                         \n" +
        "            reflection *= specularTexture; //mask of the specular          \n" +
        "        #endif                                                             \n" +
        "        #ifdef HBMModelFlag                                                \n" +
        "            #if defined(specularColorFlag) && !defined(specularTextureFlag)\n" +
        "                reflection.xyz *= u_specularColor.xyz;                     \n" +
        "            #endif                                                         \n" +
        "            #ifdef shininessFlag                                           \n" +
        "                finalColor.xyz += reflection.xyz * v_lightColor.a *u_shininess;\n" +
        "            #else                                                          \n" +
        "                finalColor.xyz += reflection.xyz * v_lightColor.a ;        \n" +
        "            #endif                                                         \n" +
        "        #else                                                              \n" +
        "            reflection.w = (reflection.x + reflection.y + reflection.z)*0.33;//compute the opacity from the color mean\n" +
        "            finalColor += reflection*(1.0 - v_lightColor.a);               \n" +
        "        #endif                                                             \n" +
        "    #endif                                                                 \n" +
        "    #ifdef ambientTextureFlag                                              \n" +
        "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;    \n" +
        "    #endif                                                                 \n" +
        "    #ifdef alphaMaskFlag                                                   \n" +
        "        finalColor.w = texture2D(u_alphaMask, v_alphaMaskUV).w;            \n" +
        "    #endif                                                                 \n" +
        "    #ifndef blendedFlag                                                    \n" +
        "        finalColor.w = 1.0;                                                \n" +
        "    #endif                                                                 \n" +
        "    #ifdef alphaTestFlag                                                   \n" +
        "        if (finalColor.w < 0.5)                                            \n" +
        "            discard;                                                       \n" +
        "    #endif                                                                 \n" +
        "    gl_FragColor = finalColor;                                             \n" +
        "}                                                                          \n"));
        
        // HIGH lights per pixel: light = (dot(N, -u_light_direction) + 2.5) * 0.25. A face toward
        // the light gets 0.875, a perpendicular one 0.625 and a facing-away one 0.375. Emissive is
        // added before the clamp to 0..1. Fresnel is max(0, dot(camDir, N)). Without HBMModelFlag
        // it is scaled by 1 - u_shininess, and reflection is added with weight 1 - fresnel, so
        // shininess 1 gives full reflection. The lookup samples at 0.5 + reflUV*0.33, so a
        // screen-centre pixel facing the camera samples (0.5, 0.5). Alpha test compares against
        // u_alphaTest with <=.
        shaders.put(Quality.HIGH, new ShaderProgramSource(Quality.HIGH, 
        /*\
         * Vertex shader
         \*/
        DefaultVertexShader.source,
        /*\
         * Fragment shader
         \*/
        "#ifdef GL_ES                                                                       \n" +
        "    precision highp float;                                                         \n" +
        "#endif                                                                             \n" +
        "#ifdef diffuseTextureFlag                                                          \n" +
        "    uniform sampler2D u_diffuseTexture;                                            \n" +
        "#endif                                                                             \n" +
        "#ifdef specularTextureFlag                                                         \n" +
        "    uniform sampler2D u_specularTexture;                                           \n" +
        "#endif                                                                             \n" +
        "#ifdef ambientTextureFlag                                                          \n" +
        "    uniform sampler2D u_ambientTexture;                                            \n" +
        "#endif                                                                             \n" +
        "#ifdef reflectionTextureFlag                                                       \n" +
        "    uniform sampler2D u_reflectionTexture;                                         \n" +
        "#endif                                                                             \n" +
        "#ifdef normalTextureFlag                                                           \n" +
        "    uniform sampler2D u_normalTexture;                                             \n" +
        "#endif                                                                             \n" +
        "#ifdef bumpTextureFlag                                                     \n" +
        "    uniform sampler2D u_secondNormalTexture;                               \n" +
        "#endif                                                                     \n" +
        "#ifdef alphaMaskFlag                                                               \n" +
        "    uniform sampler2D u_alphaMask;                                                 \n" +
        "#endif                                                                             \n" +
        "uniform vec4 u_cameraPosition;          \n" +
        "uniform vec3 u_cameraDirection;        \n" +
        "uniform vec3 u_cameraRight;                \n" +
        "uniform vec3 u_cameraUp;                      \n" +
        "uniform vec2 u_screenSize;                  \n" +
        "#ifdef diffuseColorFlag                                                            \n" +
        "    uniform vec4 u_diffuseColor;                                                   \n" +
        "#endif                                                                             \n" +
        "#ifdef emissiveColorFlag                                                           \n" +
        "    uniform vec4 u_emissiveColor;                                                  \n" +
        "#endif                                                                             \n" +
        "#ifdef reflectionColorFlag                                                         \n" +
        "    uniform vec4 u_reflectionColor;                                                \n" +
        "#endif                                                                             \n" +
        "#ifdef specularColorFlag                                                           \n" +
        "    uniform vec4 u_specularColor;                                                  \n" +
        "#endif                                                                             \n" +
        "#ifdef shininessFlag                                                               \n" +
        "    uniform float u_shininess;                                                     \n" +
        "#endif                                                                             \n" +
        "#ifdef alphaTestFlag                                                               \n" +
        "    uniform float u_alphaTest;                                                     \n" +
        "#endif                                                                             \n" +
        "uniform float u_opacity;                       \n" +
        "uniform vec3 u_luminosity;                  \n" +
        "uniform float u_contrast;                     \n" +
        "uniform float u_saturation;                 \n" +   
        "uniform vec3 u_light_direction;         \n" +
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
        "                                                                                                                       \n" +
        "void main() {                                                                                                          \n" +
        "    // camdir ((pixel to cam vector))                                                                                  \n" +
        "    vec3 camDir = normalize(u_cameraPosition.xyz - v_position);                                                        \n" +
        "                                                                                                                       \n" +
        "    vec4 finalColor = vec4(1.0);                                                                                       \n" +
        "    // diffuse                                                                                                         \n" +
        "    #ifdef diffuseTextureFlag                                                                                          \n" +
        "        vec4 diffuseTexture;                                                                                           \n" +
        "        diffuseTexture = texture2D(u_diffuseTexture, v_diffuseUV);                                                     \n" +
        "        #if defined(HBMModelFlag) || !defined(diffuseColorFlag)                                                        \n" +
        "            finalColor = diffuseTexture;                                                                               \n" +
        "        #else                                                                                                          \n" +
        "            finalColor = diffuseTexture*u_diffuseColor;                                                                \n" +
        "        #endif                                                                                                         \n" +
        "    #elif defined(diffuseColorFlag)                                                                                    \n" +
        "        finalColor = u_diffuseColor;                                                                                   \n" +
        "            #if defined(HBMModelFlag) && (defined(specularColorFlag) && !defined(specularTextureFlag))                 \n" +
        "                finalColor.xyz += u_specularColor.xyz;                                                                 \n" +
        "                finalColor.xyz /= 2.0;                                                                                 \n" +
        "            #endif                                                                                                     \n" +
        "    #endif                                                                                                             \n" +
        "                                                                                                                       \n" +
        "    // opacity                                                                                                         \n" +
        "    #ifdef blendedFlag                                                                                                 \n" +
        "        finalColor.w *= u_opacity;                                                                                     \n" +
        "    #else                                                                                                              \n" +
        "        finalColor.w = 1.0;                                                                                            \n" +
        "    #endif                                                                                                             \n" +
        "                                                                                                                       \n" +
        "    // normals                                                                                                         \n" +
        "    #if defined(tangentFlag)                                                                                           \n" +
        "            vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);                                       \n" +
        "            vec3 B = cross(v_normal, T);                                                                               \n" +
        "            mat3 tsb = mat3(T, B, normalize(v_normal));                                                                \n" +
        "           #ifdef normalTextureFlag // use normalmap                                                                   \n" +
        "               vec3 texN = normalize(texture2D(u_normalTexture, v_normalUV).xyz * 2.0 - 1.0);                          \n" +
        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n" +
        "               #ifdef bumpTextureFlag                                                                                  \n" +
        "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                            \n" +
        "                       vec3 newTan = normalize(cross(newBiTan, normal));                                               \n" +
        "                       tsb = mat3(newTan, -newBiTan, normal);                                                          \n" +
        "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);           \n" +
        "                       normal = tsb * texN;                                                                            \n" +
        "               #endif                                                                                                  \n" +
        "           #elif defined(bumpTextureFlag)                                                                              \n" +
        "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);              \n" +
        "               vec3 normal = tsb * texN; //put back the pixel/normal in 3d pixel space                                 \n" +
        "           #else                                                                                                       \n" +
        "               vec3 normal = normalize(v_normal);                                                                      \n" +
        "           #endif                                                                                                      \n" +
        "    #elif defined(normalTextureFlag)                                                                                   \n" +
        "        vec3 normal = normalize(texture2D(u_normalTexture,v_normalUV).xyz * 2.0 - 1.0).xyz;                            \n" +
        "    #else                                                                                                              \n" +
        "        vec3 normal = normalize(v_normal); //interpolated, so normalized is preferable                                 \n" +
        "    #endif                                                                                                             \n" +
        "                                                                                                                       \n" +
        "    // specular                                                                                                        \n" +
        "    #ifdef specularTextureFlag                                                                                         \n" +
        "        vec4 specularTexture;                                                                                          \n" +
        "        specularTexture = texture2D(u_specularTexture,v_specularUV);                                                   \n" +
        "    #endif                                                                                                             \n" +
        "                                                                                                                       \n" +
        "    float light = (dot(normal, vec3(-u_light_direction.x, -u_light_direction.y, -u_light_direction.z)) + 2.5)*0.25;    \n" +
        "    vec3 lightColor = vec3(light, light, light); //\"color\" of the light                                              \n" +
        "    #ifdef emissiveColorFlag                                                                                           \n" +
        "        lightColor += u_emissiveColor.xyz; //we add emissive                                                           \n" +
        "    #endif                                                                                                             \n" +
        "                                                                                                                       \n" +
        "    finalColor.rgb *= clamp(lightColor, 0.0, 1.0);//clamp : avoid saturation which would turn texture not visible      \n" +
        "                                                                                                                       \n" +
        "    //luminosity and contrast                                                                                          \n" +
        "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                                                                      \n" +
        "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                                                               \n" +
        "                                                                                                                       \n" +
        "    vec3 intensity = vec3(dot(finalColor.rgb, LumCoeff));                                                              \n" +
        "    // could substitute a uniform for this 1. and have variable saturation                                             \n" +
        "    vec3 satColor = mix(intensity, finalColor.rgb, u_saturation);                                                      \n" +
        "    finalColor.rgb = mix(AvgLumin, satColor, u_contrast);                                                              \n" +
        "                                                                                                                       \n" +
        "    // Apply brightness.                                                                                               \n" +
        "    finalColor.rgb += u_luminosity;                                                                                    \n" +
        "                                                                                                                       \n" +
        "                                                                                                                       \n" +
        "    // fake reflection/specular                                                                                        \n" +
        "    #ifdef reflectionTextureFlag                                                                                       \n" +
        "                                                                                                                       \n" +
        "        // fresnel                                                                                                     \n" +
        "        float fresnel = max(0.0, dot(camDir, normal)); //\"clamp\" 0 - 1 more efficient                                \n" +
        "                                                                                                                       \n" +
        "        #if !defined(HBMModelFlag) && defined(shininessFlag)                                                           \n" +
        "            // use shininess to control fresnel                                                                        \n" +
        "            fresnel *= (1.0 - u_shininess);                                                                            \n" +
        "        #endif                                                                                                         \n" +
        "                                                                                                                       \n" +
        "        // fake reflection texture lookup                                                                              \n" +
        "        vec2 sphereMap = -vec2(dot(u_cameraRight, normal), dot(u_cameraUp, normal));//normal in screen space           \n" +
        "        vec2 screenPos = 2.0 * gl_FragCoord.xy / u_screenSize - 1.0; //px in [ -1; 1] screen space                     \n" +
        "        vec2 reflUV = vec2(screenPos.x, -screenPos.y) + sphereMap * 0.5;                                               \n" +
        "        vec4 reflection = texture2D(u_reflectionTexture, 0.5 + reflUV * 0.33);                                         \n" +
        "        //0.33 : 0.5 of relfUV, if the screenpos is divide by 2 too, as the sphere map                                 \n" +
        "                                                                                                                       \n" +
        "        // reflectionColor                                                                                             \n" +
        "        #ifdef reflectionColorFlag                                                                                     \n" +
        "            reflection.xyz *= u_reflectionColor.xyz; //does not affect alpha (xyz)                                     \n" +
        "        #endif                                                                                                         \n" +
        "                                                                                                                       \n" +
        "        // use specular texture as mask                                                                                \n" +
        "        #ifdef specularTextureFlag                                                                                     \n" +
        "            reflection *= specularTexture; //mask of the specular                                                      \n" +
        "        #endif                                                                                                         \n" +
        "                                                                                                                       \n" +
        "        #ifdef HBMModelFlag                                                                                            \n" +
        "            #if defined(specularColorFlag) && !defined(specularTextureFlag)                                            \n" +
        "                reflection.xyz *= u_specularColor.xyz;                                                                 \n" +
        "            #endif                                                                                                     \n" +
        "            // Removed reflection on alpha, because Roomcraft use opacity as mask sometimes and                        \n" +
        "            // there is nothing to know it from the model                                                              \n" +
        "            #ifdef shininessFlag                                                                                       \n" +
        "                finalColor.xyz += reflection.xyz*fresnel*u_shininess;                                                  \n" +
        "            #else                                                                                                      \n" +
        "                finalColor.xyz += reflection.xyz*fresnel;                                                              \n" +
        "            #endif                                                                                                     \n" +
        "        #else                                                                                                          \n" +
        "            //allow that reflection block transparency. (intense reflection doesn't allow to see through)              \n" +
        "            reflection.w = (reflection.x + reflection.y + reflection.z)*0.33;//compute the opacity from the color mean \n" +
        "            finalColor += reflection*(1.0 - fresnel);                                                                  \n" +
        "        #endif                                                                                                         \n" +
        "    #endif                                                                                                             \n" +
        "                                                                                                                       \n" +
        "    // AO                                                                                                              \n" +
        "    #ifdef ambientTextureFlag                                                                                          \n" +
        "        finalColor.xyz *= texture2D(u_ambientTexture, v_ambientUV).xyz;                                                \n" +
        "    #endif                                                                                                             \n" +
        "                                                                                                                       \n" +
        "                                                                                                                       \n" +
        "    #ifdef alphaMaskFlag                                                                                               \n" +
        "        finalColor.w = texture2D(u_alphaMask,v_alphaMaskUV).w;                                                         \n" +
        "    #endif                                                                                                             \n" +
        "                                                                                                                       \n" +
        "    // alpha test                                                                                                      \n" +
        "    #ifdef alphaTestFlag                                                                                               \n" +
        "        if (finalColor.w <= u_alphaTest)                                                                               \n" +
        "            discard;                                                                                                   \n" +
        "    #endif                                                                                                             \n" +
        "    #ifndef blendedFlag                                                                                                \n" +
        "        finalColor.w = 1.0;                                                                                            \n" +
        "    #endif                                                                                                             \n" +
        "                                                                                                                       \n" +
        "    // finish                                                                                                          \n" +
        "    gl_FragColor = clamp(finalColor, 0.0, 1.0);// clamp, in case driver doesn't do it.                                 \n" +
        "}"));
        
    }

    /**
     * Looks up the program for a quality level in the shared map, which the constructor fills for
     * LOW, MEDIUM and HIGH. It either returns the stored entry or throws; it never falls back to
     * another level.
     */
    @Override
    public ShaderProgramSource getShaderConfig(Quality quality) {
        // The explicit check turns an unmapped level into an exception rather than a null from
        // get. EnumMap.containsKey returns false for a null key, so a null quality also reaches
        // the throw. So does any Quality constant not stored here, or one removed through the
        // public field.
        if(!shaders.containsKey(quality)) {
            // IllegalArgumentException is unchecked, so callers need no throws clause. The message
            // appends the quality's string form, which reads null when the argument was null.
            throw new IllegalArgumentException("Unsuported resolution type : " + quality);
        }
        // Returns the stored object itself, not a copy. Every caller asking for the same level
        // gets the same instance while the map entry is unchanged.
        return shaders.get(quality);
    }
    
}
