/*
 * Builds complete GLSL lighting functions for image-based, point and directional lights, each
 * adding diffuse and specular contributions into an inout LightOutput. Each constant first
 * concatenates the guarded struct and BRDF texts it needs, takes parameter type names from the
 * struct enums and inlines calls through their call methods. The constructor then wraps the whole
 * text in a guard named after the function. Because results are added with +=, the caller must
 * initialise the LightOutput and may call several models in turn to sum lights.
 */
package render.shader.pbr;

import java.util.Locale;

import shader.defaults.ShaderUtils;

/**
 * Both image-based models decode each environment level sampled along R as
 * exp(coeff*texel+offset), and step selects whether roughness blends low with medium or medium
 * with high. Specular is scaled by u_environmentCoeff*(0.75*metalness+0.5), which is 0.5 for
 * dielectrics and 1.25 for metals. Diffuse irradiance rotates N by IBLAngle, swizzles it to (-x,
 * z, y, 1) and evaluates dirAl·(SH*dirAl) per channel times InvPi. The old model splits at
 * IBL_ALPHA, uses FresnelSchlick(NdV, F0) as refF, reads the LUT at 1-roughness and scales diffuse
 * by (1-refF). u_environmentCoeff, u_cameraPosition, v_position and InvPi must be declared by the
 * surrounding shader.
 */
public enum LightingModel {
    /**
     * This model splits at a fixed 0.25: roughness 0.1 mixes low and medium at 0.4, and 0.625
     * mixes medium and high at 0.5. It takes F0 as refF and reads the LUT at (NdV, roughness).
     * Both useLutTexture blocks must key on the same flag, since the second reads envBRDF, which
     * only the first declares. Diffuse gains a multiple-scattering share. Without the LUT, Ess is
     * 0.25 and Ems 0.75, so for F0 0.04, Favg ≈ 0.086, Fms ≈ 0.0037 and Fms*Ems ≈ 0.0027. Kd keeps
     * (1-metalness)*albedo*(1-(FssEss+Fms*Ems)).
     */
    NEW_IBL_LIGHTING("compute_new_ibl_light",
                    LightStruct.IBL_LIGHT_STRUCT.shaderStruct +
                    LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct +
                    BrdfFunction.MathFunction.ROTATE_VECTOR.shaderFunction +

                    // N.B.: This version uses split sum approximation.
                    "void compute_new_ibl_light(                       in " +  LightStruct.IBL_LIGHT_STRUCT.name + " iblLight,                       in vec3 R,                       in vec3 N,                       in float NdV,                       in float roughness,                       in float metalness,                       in vec4 albedo,                       in vec3 F0,                       inout " + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name + " result){                                                                          \n" +

                    "       vec3 refF = F0;                                                      \n" +

                    "       vec3 low    = exp(iblLight.envCoeffs[0] * textureCube(iblLight.envTexture[0], R).rgb + iblLight.envOffsets[0]);\n" +
                    "       vec3 medium = exp(iblLight.envCoeffs[1] * textureCube(iblLight.envTexture[1], R).rgb + iblLight.envOffsets[1]);\n" +
                    "       vec3 high   = exp(iblLight.envCoeffs[2] * textureCube(iblLight.envTexture[2], R).rgb + iblLight.envOffsets[2]);\n" +
                    "       vec3 radiance = mix(mix(low, medium, 4.0 * roughness), mix(medium, high, (roughness - 0.25) * 4.0 / 3.0),step(0.25, roughness));\n" +
                    ShaderUtils.buildIfdefBlock("useLutTexture"
                         , "vec2 envBRDF  = texture2D(iblLight.lutTexture, vec2(NdV, roughness)).rg;\n" +
                           "vec3 FssEss = envBRDF.x * refF + envBRDF.y;\n"
                         , "vec3 FssEss = refF;\n") +
                    "       result.specularColor += u_environmentCoeff * (0.75 * metalness + 0.5) * radiance * FssEss;\n" +

                    "       vec3 dir = " + BrdfFunction.MathFunction.ROTATE_VECTOR.call("N", "IBLAngle") + ";\n" +
                    "       vec4 dirAl = vec4(-1.0 * dir.x, dir.z, dir.y, 1.0);                     \n" +
                    "       vec3 irradiance = InvPi * vec3(dot(dirAl, iblLight.diffuseSH[0] * dirAl), dot(dirAl, iblLight.diffuseSH[1] * dirAl), dot(dirAl, iblLight.diffuseSH[2] * dirAl));\n" +

                    ShaderUtils.buildIfdefBlock("useLutTexture"
                         , "float Ess = envBRDF.x + envBRDF.y;\n"
                         , "float Ess = 0.25;\n") +
                    "       float Ems = 1.0 - Ess;                                                  \n" +
                    "       vec3 Favg = F0 + (1.0 - F0)/21.0;                                       \n" +
                    "       vec3 Fms = FssEss * Favg / (1.0 - (1.0 - Ess) * Favg);                  \n" +
                    "       vec3 Kd = (1.0 - metalness) * albedo.rgb * (1.0 - (FssEss + Fms * Ems));\n" +
                    "       result.diffuseColor += (Fms * Ems + Kd) * irradiance;                   \n" +

                    "}                                                                              \n"),


    /**
     * Image Based Lighting with 3 IBL textures.
     */
    OLD_IBL_LIGHTING("compute_old_ibl_light",
            LightStruct.IBL_LIGHT_STRUCT.shaderStruct +
            LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct +
            BrdfFunction.MathFunction.ROTATE_VECTOR.shaderFunction +
            BrdfFunction.FRESNEL_SCHLICK.shaderFunction +

            "void compute_old_ibl_light(                       in " +  LightStruct.IBL_LIGHT_STRUCT.name + " iblLight,                       in vec3 R,                       in vec3 N,                       in float NdV,                       in float roughness,                       in float metalness,                       in vec4 albedo,                       in vec3 F0,                       inout " + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name + " result){                                                                          \n" +

            "       vec3 refF = " + BrdfFunction.FRESNEL_SCHLICK.call("NdV", "F0") + ";\n" +

            "       vec3 low    = exp(iblLight.envCoeffs[0] * textureCube(iblLight.envTexture[0], R).rgb + iblLight.envOffsets[0]);\n" +
            "       vec3 medium = exp(iblLight.envCoeffs[1] * textureCube(iblLight.envTexture[1], R).rgb + iblLight.envOffsets[1]);\n" +
            "       vec3 high   = exp(iblLight.envCoeffs[2] * textureCube(iblLight.envTexture[2], R).rgb + iblLight.envOffsets[2]);\n" +

            "       vec3 radiance = mix(mix(low, medium, INV_IBL_ALPHA * roughness),\n" +
            "                               mix(medium, high, (roughness - IBL_ALPHA) * INV_ONE_MINUS_IBL_ALPHA),\n" +
            "                               step(IBL_ALPHA, roughness));                    \n" +

            ShaderUtils.buildIfdefBlock("useLutTexture"
                     , "vec2 envBRDF  = texture2D(iblLight.lutTexture, vec2(NdV, 1.0 - roughness)).rg;\n" +
                       "vec3 FssEss = envBRDF.x * refF + envBRDF.y;\n"
                     , "vec3 FssEss = refF;\n") +
            "       result.specularColor += u_environmentCoeff * (0.75 * metalness + 0.5) * radiance * FssEss;\n" +

            "       vec3 dir = " + BrdfFunction.MathFunction.ROTATE_VECTOR.call("N", "IBLAngle") + ";\n" +
            "       vec4 dirAl = vec4(-1.0 * dir.x, dir.z, dir.y, 1.0);                     \n" +
            "       vec3 irradiance = InvPi * vec3(dot(dirAl, iblLight.diffuseSH[0] * dirAl), dot(dirAl, iblLight.diffuseSH[1] * dirAl), dot(dirAl, iblLight.diffuseSH[2] * dirAl));\n" +
            "       result.diffuseColor += (1.0 - metalness) * albedo.rgb * (vec3(1.0) - refF) * irradiance;\n" +
            "}                                                                              \n"),


    /**
     * Simple Ponctual Lighting.
     */
    PONCTUAL_LIGHTING("ponctual_light",
            LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct +
            BrdfFunction.GGX_ISOTROPIC_DISTRIB.shaderFunction +
            BrdfFunction.SMITH_SCHLICK_GGX.shaderFunction +
            BrdfFunction.FRESNEL_SCHLICK.shaderFunction +
            LightStruct.PONCTUAL_LIGHT_STRUCT.shaderStruct +

            "   void ponctual_light(           in " + LightStruct.PONCTUAL_LIGHT_STRUCT.name + " light,           in vec3 N,           in vec3 V,           in float roughness,           in vec3 F0,           inout " + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name + " result   ) {                                                                             \n" +

            "       vec3 L  = normalize(                                                                               light.position +                                                                   light.followCamera * u_cameraPosition.xyz -                                        v_position                                                                   );                                                               \n" +
            "       vec3 H  = normalize(V + L);                                             \n" +
            "       float NdV = abs(dot(N, V)) + 0.00001;                                   \n" +
            "       float NdL = max(dot(N, L), 0.0);                                        \n" +
            "       float LdH = max(dot(L, H), 0.0);                                        \n" +
            "       float NdH = max(dot(N, H), 0.0);                                        \n" +
            "       float VdH = max(dot(V, H), 0.0);                                        \n" +
            "       float D = " + BrdfFunction.GGX_ISOTROPIC_DISTRIB.call("roughness", "NdH") + ";\n" +
            "       float G = " + BrdfFunction.SMITH_SCHLICK_GGX.call("NdV", "roughness")  + "*" + BrdfFunction.SMITH_SCHLICK_GGX.call("NdL", "roughness") + ";\n" +
            "       vec3 F  = " + BrdfFunction.FRESNEL_SCHLICK.call("LdH", "F0") + ";\n" +
            "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n" +
            "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);                  \n" +
            "   }                                                                               \n"),



    /**
     * Simple Directional Lighting.
     */
    DIRECTIONAL_LIGHTING("directional_light",
            LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct +
            // GGX Distribution
            BrdfFunction.GGX_ISOTROPIC_DISTRIB.shaderFunction +
            // Geometric term
            BrdfFunction.SMITH_SCHLICK_GGX.shaderFunction +
            // Fresnel
            BrdfFunction.FRESNEL_SCHLICK.shaderFunction +
            LightStruct.DIRECTIONAL_LIGHT_STRUCT.shaderStruct +

            "   void directional_light(           in " + LightStruct.DIRECTIONAL_LIGHT_STRUCT.name + " light,           in vec3 N,           in vec3 V,           in float roughness,           in vec3 F0,           inout " + LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name + " result   ) {                                                                      \n" +

            "       vec3 L  = normalize(light.direction);                                \n" +
            "       vec3 H  = normalize(V + L);                                          \n" +
            "       float NdV = max(dot(N, V), 0.0);                                  \n" +
            "       float NdL = max(dot(N, L), 0.0);                                  \n" +
            "       float LdH = max(dot(L, H), 0.0);                                          \n" +
            "       float NdH = max(dot(N, H), 0.0);                                  \n" +
            "       float VdH = max(dot(V, H), 0.0);                                  \n" +

            "       float D = " + BrdfFunction.GGX_ISOTROPIC_DISTRIB.call("roughness", "NdH") + ";\n" +
            "       float G = " + BrdfFunction.SMITH_SCHLICK_GGX.call("NdV", "roughness")  + "*" + BrdfFunction.SMITH_SCHLICK_GGX.call("NdL", "roughness") + ";\n" +
            "       vec3 F  = " + BrdfFunction.FRESNEL_SCHLICK.call("VdH", "F0") + ";\n" +

            "       result.specularColor += NdL * light.color * clamp(D * G * F / max( 4.0 * (NdV * NdL), 0.01), 0., 1.); \n" +
            "       result.diffuseColor += NdL * InvPi * light.color * (vec3(1.0) - F);           \n" +
            "   }                                                                        \n");


    /**
     * GLSL name written by call and used for the guard; it must match the function name in the
     * body text.
     */
    private final String functionName;
    /**
     * Full guarded text including dependencies, to be pasted ahead of the calls. In the point and
     * directional bodies, specular is NdL*color*clamp(D*G*F/max(4*NdV*NdL, 0.01), 0, 1); the 0.01
     * floor keeps it finite when NdL or NdV is 0. Fresnel uses LdH for point lights and VdH for
     * directional lights.
     */
    public final String shaderFunction;

    /**
     * The guard is the upper-cased name plus _FUNC, for example DIRECTIONAL_LIGHT_FUNC. It sits
     * outside the dependencies' own guards, so text included twice still yields one copy of each
     * definition.
     */
    LightingModel(String functionName, String code) {
        this.functionName = functionName;
        String macroName = functionName.toUpperCase(Locale.ROOT) + "_FUNC \n";
        this.shaderFunction =  "#ifndef " + macroName + "\n#define " + macroName + "\n" + code + "#endif\n";
    }

    /**
     * Emits the arguments in parameter order. For example, DIRECTIONAL_LIGHTING.call("light", "N",
     * "V", "roughness", "F0", "result") gives directional_light(light,N,V,roughness,F0,result).
     * The last argument must be an assignable LightOutput because that parameter is inout.
     */
    public String call(String... params) {
        StringBuilder builder = new StringBuilder();

        builder.append(this.functionName);
        builder.append('(');

        for (int i = 0; i < params.length; i++) {
            builder.append(params[i]);
            if (i < params.length - 1) {
                builder.append(',');
            }
        }

        builder.append(")");
        return builder.toString();
    }

}
