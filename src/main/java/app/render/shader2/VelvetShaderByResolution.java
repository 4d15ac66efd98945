/*
 * Supplies the velvet shader program for each editor quality level, built once in the constructor
 * into an EnumMap and returned by getShaderConfig. Unlike the Phong source, every fragment builder
 * here also receives GLSL helper functions as its first text argument: a Schlick Fresnel term, a
 * Charlie distribution term and an Ashikhmin geometry term. The statements in the second argument
 * combine them into the specular highlight. Both GLSL texts are repeated verbatim at all three
 * levels, which differ only in the ShaderUtils builders they call.
 */
package app.render.shader2;

import app.ui.editor.EditorScene;
import app.render.shader.filter.ShaderProgramSource;
import shader.defaults.ShaderUtils;
import java.util.EnumMap;
import java.util.Map;

public class VelvetShaderByResolution implements ShaderConfigSource {
  /**
   * Public and mutable; entries changed here alter what getShaderConfig returns, and a removed
   * quality then throws.
   */
  public Map<EditorScene.Quality, ShaderProgramSource> shaderByResolution;

  /**
   * Fills three quality levels, each with its own builder pair: LOW gets the reflection vertex
   * shader and basic fragment builder, MEDIUM the basic vertex shader and reflective fragment
   * builder, and HIGH the full vertex and fragment builders. Each ShaderProgramSource also records
   * the quality it is stored under.
   */
  public VelvetShaderByResolution() {
    shaderByResolution = new EnumMap<>(EditorScene.Quality.class);
    // Fresnel_Schlick raises (1 - u) to the fifth power in two steps, p = (1 - u)^2 then p *= p *
    // (1 - u); at u = 0.5 that is 0.03125, so the result stays close to f0.
    // DistributionTerm_Charlie needs roughness above zero for invR to be finite; at roughness 0.5
    // and ndoth 1, invR is 2, sin2h is 0.09 and the term is 4 * 0.09 / 3.14, about 0.115, whereas
    // using 1.0 in place of 1.09 would give zero there. In GeometryTerm_Ashikhmin the 0.05 keeps
    // the denominator non-zero: both dot products at 0 return 20, both at 1 return 1 / 4.05, about
    // 0.247.
    shaderByResolution.put(
      EditorScene.Quality.LOW,
      new ShaderProgramSource(
        EditorScene.Quality.LOW,
        ShaderUtils.getVertexShaderReflection(),
        ShaderUtils.getFragmentShaderBasic(
          "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" +
            "    float p = (1. - u) * (1. - u);                                                 \n" +
            "    p *= p * (1. - u);                                                             \n" +
            "    return f0 + ( f90 - f0 ) * p;                                                  \n" +
            "}                                                                                  \n" +
            "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" +
            "    float invR = 1. / roughness;                                                   \n" +
            "    float cos2h = ndoth * ndoth;                                                   \n" +
            "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" +
            "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" +
            "}                                                                                  \n" +
            "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" +
            "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" +
            "}                                                                                  \n" +
            ""
          ,
          "  //Maybe we can use the 0.5 as a parameters one day                               \n" +
            "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n" +
            "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n" +
            "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n" +
            "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n" +
            "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n" +
            "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n" +
            "        #ifdef specularCoeffFlag                                                   \n" +
            "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n" +
            "        #else                                                                      \n" +
            "            specularTerm.rgb   = F * D * G * 3.14;                                 \n" +
            "        #endif                                                                     \n" +
            "    #endif                                                                         \n" +
            "    specularTerm.rgb += reflection.rgb;                                            \n" +
            ""
        )
      )
    );
    // The shared statement text computes velvSpecular as sqrt(0.25 * specular^2.2), which equals
    // 0.5 * specular^1.1, so a specular of 1 gives 0.5 and 0.5 gives about 0.233. The reflection
    // is weighted by 1 - linRou^2, clamped between zero and velvSpecular, then halved. The
    // highlight F * D * G * 3.14 cancels the 3.14 division inside D and exists only under the
    // specular texture or colour flags, scaled by u_specularCoeff under specularCoeffFlag. Unlike
    // Phong, alpha is left unchanged. linRou, roughness, NdH, NdV, NdL, VdH, V, N, specular and
    // specularTerm must already be declared where this text lands.
    shaderByResolution.put(
      EditorScene.Quality.MEDIUM,
      new ShaderProgramSource(
        EditorScene.Quality.MEDIUM,
        ShaderUtils.getVertexShaderBasic(),
        ShaderUtils.getFragmentShaderReflective(
          "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" +
            "    float p = (1. - u) * (1. - u);                                                 \n" +
            "    p *= p * (1. - u);                                                             \n" +
            "    return f0 + ( f90 - f0 ) * p;                                                  \n" +
            "}                                                                                  \n" +
            "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" +
            "    float invR = 1. / roughness;                                                   \n" +
            "    float cos2h = ndoth * ndoth;                                                   \n" +
            "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" +
            "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" +
            "}                                                                                  \n" +
            "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" +
            "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" +
            "}                                                                                  \n" +
            ""
          ,
          "  //Maybe we can use the 0.5 as a parameters one day                               \n" +
            "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n" +
            "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n" +
            "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n" +
            "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n" +
            "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n" +
            "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n" +
            "        #ifdef specularCoeffFlag                                                   \n" +
            "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n" +
            "        #else                                                                      \n" +
            "            specularTerm.rgb   = F * D * G * 3.14;                                 \n" +
            "        #endif                                                                     \n" +
            "    #endif                                                                         \n" +
            "    specularTerm.rgb += reflection.rgb;                                            \n" +
            ""
        )
      )
    );

    // HIGH uses the full vertex and fragment builders with the same two GLSL texts, so an edit to
    // either must be copied to the LOW and MEDIUM entries too.
    shaderByResolution.put(
      EditorScene.Quality.HIGH,
      new ShaderProgramSource(
        EditorScene.Quality.HIGH,
        ShaderUtils.getVertexShaderFull(),
        ShaderUtils.getFragmentShaderFull(
          "vec3 Fresnel_Schlick(vec3 f0, float f90, float u) {                                \n" +
            "    float p = (1. - u) * (1. - u);                                                 \n" +
            "    p *= p * (1. - u);                                                             \n" +
            "    return f0 + ( f90 - f0 ) * p;                                                  \n" +
            "}                                                                                  \n" +
            "float DistributionTerm_Charlie(float roughness, float ndoth) {                     \n" +
            "    float invR = 1. / roughness;                                                   \n" +
            "    float cos2h = ndoth * ndoth;                                                   \n" +
            "    float sin2h = 1.09 - cos2h; //1.09f instead of 1.0f to avoid artefact          \n" +
            "    return (2. + invR) * pow(sin2h, invR * 0.5) / 3.14;                            \n" +
            "}                                                                                  \n" +
            "float GeometryTerm_Ashikhmin(float ndotv, float ndotl) {                           \n" +
            "    return 1. / (4. * (ndotl + ndotv - ndotl * ndotv) + 0.05);                     \n" +
            "}                                                                                  \n" +
            ""
          ,
          "  //Maybe we can use the 0.5 as a parameters one day                               \n" +
            "    vec4 velvSpecular   = sqrt(0.25 * pow(specular, vec4(2.2)));                   \n" +
            "    vec4 reflection = 0.5 * clamp(getReflection(V, N) * (1.0 - (linRou * linRou)), vec4(0.), velvSpecular);\n" +
            "    #if defined(specularTextureFlag) || defined(specularColorFlag)                 \n" +
            "        float D         = DistributionTerm_Charlie(roughness, NdH);                \n" +
            "        float G         = GeometryTerm_Ashikhmin(NdV, NdL);                        \n" +
            "        vec3 F          = Fresnel_Schlick(velvSpecular.rgb, 1.0, VdH);             \n" +
            "        #ifdef specularCoeffFlag                                                   \n" +
            "            specularTerm.rgb   = u_specularCoeff * F * D * G * 3.14;               \n" +
            "        #else                                                                      \n" +
            "            specularTerm.rgb   = F * D * G * 3.14;                                 \n" +
            "        #endif                                                                     \n" +
            "    #endif                                                                         \n" +
            "    specularTerm.rgb += reflection.rgb;                                            \n" +
            ""
        )
      )
    );
  }


  @Override
  public ShaderProgramSource getShaderConfig(EditorScene.Quality resolution) {
    // A null or unmapped quality fails here with IllegalArgumentException instead of a null source
    // being returned, because EnumMap.containsKey is false for null.
    if (!shaderByResolution.containsKey(resolution)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + resolution);
    }
    return shaderByResolution.get(resolution);
  }
}
