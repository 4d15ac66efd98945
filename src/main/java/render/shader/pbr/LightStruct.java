/*
 * Provides GLSL struct definitions for the three light kinds the lighting models accept
 * (image-based, point and directional), each with the type name used in parameter declarations.
 * Every text carries its own #ifndef guard, so including it through several lighting models
 * declares each struct once. The image-based text also declares the IBLAngle and IBL_ALPHA
 * constants that the lighting code reads.
 */
package render.shader.pbr;

public enum LightStruct {

    /**
     * IBL_ALPHA is 0.5 under SHADER_VERSION_10 and 0.25 otherwise, making INV_IBL_ALPHA 2 or 4 and
     * INV_ONE_MINUS_IBL_ALPHA 2 or 4/3. These split roughness into two blending ranges. The three
     * envTexture, envCoeffs and envOffsets entries are the low, medium and high roughness levels,
     * which the lighting code decodes as exp(coeff*texel+offset). diffuseSH holds one mat4 per
     * colour channel. lutTexture exists only when useLutTexture is defined, so any code reading it
     * must sit behind the same flag. IBLAngle has a separate guard so it is declared once.
     */
    IBL_LIGHT_STRUCT("ImageBasedLight",
            "#ifndef IBL_LIGHT_STRUCT                                          \n" +
            "   #define IBL_LIGHT_STRUCT                                            \n" +
            "   #ifndef IBL_ANGLE                                                   \n" +
            "       #define IBL_ANGLE                                               \n" +
            "       const float IBLAngle   = -0.25;                                 \n" +
            "   #endif                                                              \n" +
            "   #ifdef SHADER_VERSION_10                                            \n" +
            "       const float IBL_ALPHA = 0.5;                                   \n" +
            "   #else                                                               \n" +
            "       const float IBL_ALPHA = 0.25;                                 \n" +
            "   #endif                                                              \n" +
            "   const float INV_IBL_ALPHA = 1.0 / IBL_ALPHA;                        \n" +
            "   const float INV_ONE_MINUS_IBL_ALPHA = 1.0 / (1.0 - IBL_ALPHA);      \n" +
            "   struct ImageBasedLight {                                            \n" +
            "       samplerCube envTexture[3];                                      \n" +
            "       float envCoeffs[3];                                             \n" +
            "       float envOffsets[3];                                             \n" +
            "       #ifdef useLutTexture                                            \n" +
            "           sampler2D lutTexture;                                       \n" +
            "       #endif                                                          \n" +
            "       mat4 diffuseSH[3];                                              \n" +
            "   };                                                                  \n" +
            "#endif                                                                 \n"),


    /**
     * followCamera is a float multiplier: the point-light code adds followCamera times the camera
     * position to position, so 0 keeps the light fixed and 1 offsets it by the camera.
     */
    PONCTUAL_LIGHT_STRUCT("PonctualLight",
                    "#ifndef PONCTUAL_LIGHT_STRUCT                                     \n" +
                    "   #define PONCTUAL_LIGHT_STRUCT                                       \n" +
                    "   struct PonctualLight {                                              \n" +
                    "       vec3 color;                                                     \n" +
                    "       vec3 position;                                                  \n" +
                    "       float followCamera;                                             \n" +
                    "   };                                                                  \n" +
                    "#endif                                                                 \n"),


    /**
     * The directional code normalises direction and uses it as the vector toward the light.
     */
    DIRECTIONAL_LIGHT_STRUCT("DirectionalLight",
                    "#ifndef DIRECTIONAL_LIGHT_STRUCT                                  \n" +
                    "   #define DIRECTIONAL_LIGHT_STRUCT                                    \n" +
                    "   struct DirectionalLight {                                           \n" +
                    "       vec3 color;                                                     \n" +
                    "       vec3 direction;                                                 \n" +
                    "       float followCamera;                                             \n" +
                    "   };                                                                  \n" +
                    "#endif                                                                 \n");



    public final String name;
    public final String shaderStruct;

    /**
     * The text is stored unwrapped because each string already has its guard; name must equal the
     * struct name inside it, since lighting signatures are built from name.
     */
    LightStruct(String name, String struct) {
        this.name = name;
        this.shaderStruct = struct;
    }
}
