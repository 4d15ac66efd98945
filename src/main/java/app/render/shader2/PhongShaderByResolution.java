/*
 * Supplies the Phong-style shader program for each editor quality level, built once in the
 * constructor into an EnumMap and returned by getShaderConfig. Each level calls a different pair
 * of ShaderUtils vertex and fragment builders, but all three pass an empty first text argument and
 * the same GLSL statements as the second. Callers must pass a quality that is in the map, because
 * any other value, null included, raises IllegalArgumentException.
 */
package app.render.shader2;

import app.ui.editor.EditorScene;
import app.render.shader.filter.ShaderProgramSource;
import shader.defaults.ShaderUtils;
import java.util.EnumMap;
import java.util.Map;

public class PhongShaderByResolution implements ShaderConfigSource {
  /**
   * Public and mutable, so removing or replacing an entry changes what getShaderConfig returns,
   * and a removed quality then throws.
   */
  public Map<EditorScene.Quality, ShaderProgramSource> shaderByResolution;

  /**
   * Each ShaderProgramSource also records the quality it is stored under, so a source taken out of
   * the map still carries its level.
   */
  public PhongShaderByResolution() {
    shaderByResolution = new EnumMap<>(EditorScene.Quality.class);
    // LOW pairs the reflection vertex shader with the basic fragment builder. The GLSL takes
    // shininess as roughness under HBMModelFlag and as 1 - roughness otherwise, weights the
    // reflection by shininess to the fourth power, clamps it between zero and specular, then
    // halves it. Example without the flag: roughness 0.2 gives shininess 0.8, linShin 0.64, weight
    // 0.4096 and highlight exponent (1 - 0.8) * 255 = 51. The highlight exists only under the
    // specular texture or colour flags, scaled by u_specularCoeff under specularCoeffFlag; without
    // alphaMaskFlag alpha is capped near the mean of its RGB, each channel weighted 0.33.
    shaderByResolution.put(
      EditorScene.Quality.LOW,
      new ShaderProgramSource(
        EditorScene.Quality.LOW,
        ShaderUtils.getVertexShaderReflection(),
        ShaderUtils.getFragmentShaderBasic(
          "",
          "    #ifdef HBMModelFlag                                                    \n" +
            "        float shininess = roughness;                                       \n" +
            "    #else                                                                  \n" +
            "        float shininess = 1.0 - roughness;                                 \n" +
            "    #endif                                                                 \n" +
            "    float linShin = shininess * shininess;                                 \n" +
            "    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n" +
            "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n" +
            "        #ifdef specularCoeffFlag                                           \n" +
            "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n" +
            "        #else                                                              \n" +
            "            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n" +
            "        #endif                                                             \n" +
            "        #ifndef alphaMaskFlag                                              \n" +
            "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n" +
            "        #endif                                                             \n" +
            "    #endif                                                                 \n" +
            "    specularTerm.rgb += reflection.rgb;                                    \n"
        )
      )
    );
    // MEDIUM uses the basic vertex shader and the reflective fragment builder with a verbatim copy
    // of the LOW statements, so any change to the lighting maths must be made in all three
    // entries. The text reads V, N, NdH, roughness, specular, specularTerm and alpha, which must
    // already be declared wherever the builder places it.
    shaderByResolution.put(
      EditorScene.Quality.MEDIUM,
      new ShaderProgramSource(
        EditorScene.Quality.MEDIUM,
        ShaderUtils.getVertexShaderBasic(),
        ShaderUtils.getFragmentShaderReflective(
          "",
          "    #ifdef HBMModelFlag                                                    \n" +
            "        float shininess = roughness;                                       \n" +
            "    #else                                                                  \n" +
            "        float shininess = 1.0 - roughness;                                 \n" +
            "    #endif                                                                 \n" +
            "    float linShin = shininess * shininess;                                 \n" +
            "    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n" +
            "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n" +
            "        #ifdef specularCoeffFlag                                           \n" +
            "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n" +
            "        #else                                                              \n" +
            "            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n" +
            "        #endif                                                             \n" +
            "        #ifndef alphaMaskFlag                                              \n" +
            "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n" +
            "        #endif                                                             \n" +
            "    #endif                                                                 \n" +
            "    specularTerm.rgb += reflection.rgb;                                    \n"
        )
      )
    );
    // HIGH uses the full vertex and fragment builders, the same pair BasicShaderByResolution uses
    // for its MEDIUM and HIGH levels.
    shaderByResolution.put(
      EditorScene.Quality.HIGH,
      new ShaderProgramSource(
        EditorScene.Quality.HIGH,
        ShaderUtils.getVertexShaderFull(),
        ShaderUtils.getFragmentShaderFull(
          "",
          "    #ifdef HBMModelFlag                                                    \n" +
            "        float shininess = roughness;                                       \n" +
            "    #else                                                                  \n" +
            "        float shininess = 1.0 - roughness;                                 \n" +
            "    #endif                                                                 \n" +
            "    float linShin = shininess * shininess;                                 \n" +
            "    vec4 reflection = 0.5 * clamp(       getReflection(V, N) * (linShin * linShin),       vec4(0.),       specular);                                                          \n" +
            "    #if (defined(specularTextureFlag) || defined(specularColorFlag))       \n" +
            "        #ifdef specularCoeffFlag                                           \n" +
            "            specularTerm =                                                                  u_specularCoeff * specular * pow(NdH, (1.0 - shininess) * 255.);\n" +
            "        #else                                                              \n" +
            "            specularTerm = specular * pow(NdH, (1.0 - shininess) * 255.);  \n" +
            "        #endif                                                             \n" +
            "        #ifndef alphaMaskFlag                                              \n" +
            "            alpha = min(dot(specularTerm.rgb, vec3(0.33)), alpha);         \n" +
            "        #endif                                                             \n" +
            "    #endif                                                                 \n" +
            "    specularTerm.rgb += reflection.rgb;                                    \n"
        )
      )
    );
  }


  @Override
  public ShaderProgramSource getShaderConfig(EditorScene.Quality resolution) {
    // A null or unmapped quality fails here with IllegalArgumentException instead of a null source
    // being returned.
    if (!shaderByResolution.containsKey(resolution)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + resolution);
    }
    return shaderByResolution.get(resolution);
  }
}
