/*
 * Holds GLSL source text for BRDF building blocks (microfacet distributions, geometry terms,
 * Fresnel approximations and a roughness remap) and for small math helpers. Shader builders paste
 * these definitions into a shader and emit calls to them. At construction each constant's text is
 * wrapped in an #ifndef/#define/#endif guard named after its GLSL function, so a definition
 * concatenated many times into one shader compiles once. Constants that need a helper put the
 * helper's guarded text ahead of their own, and call builds the matching call expression from
 * argument strings.
 */
package render.shader.pbr;

import java.util.Locale;

/**
 * Worked values: GTR2_IsotropicDistribution with alpha 0.5 at NdH 1 gives 0.25/(Pi*0.0625) = 4/Pi
 * ≈ 1.27. SchlickGGX with roughness 0.5 (k 0.25) at NdV 0.5 gives 0.5/0.625 = 0.8. FresnelSchlick
 * returns F0 at cosThetaI 1 and 1 at cosThetaI 0. The roughness variant caps the grazing value at
 * max(1-roughness, F0), so roughness 1 yields F0 everywhere. linearRoughness maps 0.5 to 0.5 under
 * SHADER_VERSION_10 (floor 0.005) and to 0.255 otherwise. Pi is not declared in these texts, so
 * the assembled shader must declare it first.
 */
public enum BrdfFunction {

    /**
     * Anisotropic GTR Distribution.
     */
    GTR2_ANISOTROPIC_DISTRIB("GTR2_AnisotropicDistribution",
                    MathFunction.SQUARE.shaderFunction +
                    "float GTR2_AnisotropicDistribution(float NdH, float HdX, float HdY, float ax, float ay) {  \n" +
                    "    return 1.0 / (Pi * ax * ay * sqr(sqr(HdX / ax) + sqr(HdY / ay) + NdH * NdH));          \n" +
                    "}                                                                                          \n"),

    /**
     * Isotropic GGX Distribution.
     */
    GGX_ISOTROPIC_DISTRIB("GTR2_IsotropicDistribution",
                    MathFunction.SQUARE.shaderFunction +
                    "float GTR2_IsotropicDistribution(float alpha, float NdH) {                     \n" +
                    "   float a2 = sqr(alpha);                                                      \n" +
                    "   float sqrNdH = sqr(NdH);                                                    \n" +
                    "   float denom = sqrNdH * (a2 - 1.0) + 1.0;                                    \n" +
                    "   denom = Pi * denom * denom;                                                 \n" +
                    "   return a2 / denom;                                                          \n" +
                    "}                                                                              \n"),

    /**
     * Smith GGX geometry term.
     */
    SMITH_GGX_GEOMETRY_TERM("GGX_GeometryTerm",
                    "float GGX_GeometryTerm(float VdH, float VdN, float alpha) {                    \n" +
                    "    float sqrVdH = VdH * VdH;                                                           \n" +
                    "    float tan2 = (1.0 - sqrVdH)/sqrVdH;                                              \n" +
                    "    return 2.0 / (1.0 + sqrt(1.0 + alpha * alpha * tan2));                     \n" +
                    "}                                                                              \n"),

    /**
     * Schlick-GGX geometry term.
     */
    SMITH_SCHLICK_GGX("SchlickGGX_GeometryTerm",
                    "float SchlickGGX_GeometryTerm(float NdV, float roughness) {               \n" +      // k = (alpha/2);
                    "   float k = roughness / 2.0;                                                  \n" +
                    "   return NdV / (NdV * (1.0 - k) + k);                                         \n" +
                    "}                                                                              \n"),

    /**
     * Frenel approximation by Schlick.
     */
    FRESNEL_SCHLICK("FresnelSchlick",
                    MathFunction.POW_FIVE.shaderFunction +
                    "vec3 FresnelSchlick(float cosThetaI, vec3 F0) {                      \n" +
                    "   return F0 + (1.0 - F0) * pow5( 1.0 - cosThetaI);\n" +
                    "}                                                                              \n"),


    /**
     * Frenel approximation by Schlick including roughness.
     */
    FRESNEL_SHLICK_ROUGHNESS("FresnelSchlickRoughness",
                    MathFunction.POW_FIVE.shaderFunction +
                    "vec3 FresnelSchlickRoughness(float cosThetaI, vec3 F0, float roughness) {      \n" +
                    "   return F0 + (max(vec3(1.0 - roughness), F0) - F0) * pow5(1.0 - cosThetaI);  \n" +
                    "}                                                                              \n"),

    /**
     * Linearised roughness.
     */
    LINEARISE_ROUGH("linearRoughness",
                    MathFunction.SQUARE.shaderFunction +
                    "float linearRoughness(float roughness) {                                       \n" +
                    "#ifdef SHADER_VERSION_10                                                       \n" +
                    "    return max(roughness, 0.005);                                              \n" +
                    "#else                                                                          \n" +
                    "    return sqr(roughness) + 0.005;                                             \n" +
                    "#endif                                                                         \n" +
                    "}                                                                              \n");

    /**
     * GLSL name written by call and used to derive the guard; it must match the function name
     * inside the code text.
     */
    private final String functionName;
    /**
     * Guarded definition text, ready to concatenate ahead of any code that calls the function.
     */
    public final String shaderFunction;

    /**
     * The guard is the upper-cased name plus _FUNC, so GTR2_IsotropicDistribution gives
     * GTR2_ISOTROPICDISTRIBUTION_FUNC. Locale.ROOT keeps that case mapping independent of the
     * default locale. Every code text ends with a newline so #endif starts its own line. Two
     * constants with the same function name would share one guard, and the later definition would
     * be skipped.
     */
    BrdfFunction(String functionName, String code) {
        this.functionName = functionName;
        String macroName = functionName.toUpperCase(Locale.ROOT) + "_FUNC \n";
        this.shaderFunction =  "#ifndef " + macroName + "\n#define " + macroName + "\n" + code + "#endif\n";
    }

    /**
     * Joins the params verbatim with commas and no spaces, without checking them. For example,
     * FRESNEL_SCHLICK.call("NdV", "F0") gives FresnelSchlick(NdV,F0), and no params give
     * FresnelSchlick().
     */
    public String call(String... params) {
        StringBuilder builder = new StringBuilder();

        builder.append(this.functionName);
        builder.append('(');

        // Puts a comma between arguments only, never after the last one.
        for (int i = 0; i < params.length; i++) {
            builder.append(params[i]);
            if (i < params.length - 1) {
                builder.append(',');
            }
        }

        builder.append(")");
        return builder.toString();
    }

    /**
     * Generic helpers built with the same guard-and-call scheme; the BRDF constants above paste
     * SQUARE and POW_FIVE text into their own initialisers.
     */
    public enum MathFunction {
        SQUARE("sqr"
                , "   float sqr(float x) {                                                  \n" +
                  "       return x*x;                                                       \n" +
                  "   }                                                                     \n"),
        /**
         * pow5 computes x^5 as sqr(sqr(x))*x; its text calls sqr, so SQUARE's definition must
         * appear earlier in the shader.
         */
        POW_FIVE("pow5"
                , "   float pow5(float x) {                                                 \n" +
                  "       return sqr(sqr(x)) * x;                                           \n" +
                  "   }                                                                     \n"),

        /**
         * rotate turns v about the y axis by a turns (angle a*2*Pi), so a = 0.25 gives (v.z, v.y,
         * -v.x); it also needs Pi from the surrounding shader.
         */
        ROTATE_VECTOR("rotate"
                , "vec3 rotate(vec3 v, float a) {                                                 \n"+
                  "    float angle =a*2.0*Pi;                                                     \n" +
                  "    float ca = cos(angle);                                                     \n" +
                  "    float sa = sin(angle);                                                     \n" +
                  "    return vec3(v.x*ca+v.z*sa, v.y, v.z*ca-v.x*sa);                            \n" +
                  "}                                                                              \n");

        private final String functionName;
        public final String shaderFunction;


        /**
         * Builds the guard the same way as the outer enum, so pow5 becomes POW5_FUNC.
         */
        MathFunction(String name, String code) {
            this.functionName = name;
            String macroName = name.toUpperCase(Locale.ROOT) + "_FUNC \n";
            this.shaderFunction =  "#ifndef " + macroName + "\n#define " + macroName + "\n" + code + "#endif\n";
        }

        /**
         * Produces the same comma-joined text as the outer call, so ROTATE_VECTOR.call("N",
         * "IBLAngle") gives rotate(N,IBLAngle).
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
}
