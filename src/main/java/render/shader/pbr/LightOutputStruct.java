/*
 * Supplies the GLSL struct into which lighting functions accumulate separate diffuse and specular
 * sums, together with its type name for building signatures.
 */
package render.shader.pbr;

public enum LightOutputStruct {
    LIGHT_CALCULATION_OUTPUT("LightOutput",
            "#ifndef LIGHT_CALCULATION_OUTPUT                                       \n" +
            "   #define LIGHT_CALCULATION_OUTPUT                                         \n" +
            "   struct LightOutput {                                                     \n" +
            "       vec3 diffuseColor;                                                   \n" +
            "       vec3 specularColor;                                                  \n" +
            "   };                                                                       \n" +
            "#endif                                                                      \n");



    public final String name;
    public final String shaderStruct;

    /**
     * The text is stored as is, because the LIGHT_CALCULATION_OUTPUT guard is written into the
     * string itself; name must equal the struct name in that text.
     */
    LightOutputStruct(String name, String struct) {
        this.name = name;
        this.shaderStruct = struct;
    }
}
