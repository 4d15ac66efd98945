/*
 * Generates, for each texture alias, the GLSL uniforms, varying and getter function needed to
 * sample that texture through an optional texture atlas. The constructor derives every name from
 * the alias and a shared aliasFlag macro, then builds the getter text, which reads the
 * already-built uniforms through their toString names. getTransformSetter passes the same names on
 * to TextureShaderFragments.
 */
package render.shader.pbr;

import shader.texture.TextureShaderFragments;
import shader.defaults.ShaderUtils;

public enum TextureSlot {
    /**
     * Yields flag falloffTextureFlag, uniforms u_falloffTexture and u_falloffTextureUVTransform,
     * varying v_falloffTextureUVTransform and getter getfalloffTexture.
     */
    FALLOFF("falloffTexture"),
    ;

    public final String alias;
    public final ShaderUniform texture;
    public final ShaderUniform transform;
    public final ShaderUniform transformVar;
    public final ShaderFunction getter;

    /**
     * The getter's guard text defines getTexPosition and getAtlasPosition once per shader under
     * ATLAS_TRANSFORM. getTexPosition scales the atlas red channel by u_nbTextureAtlas and floors
     * it into 0..n-1; with n = 4, red 0.6 gives 2, and red 1.0 gives 4, clamped to 3.
     * getAtlasPosition with position 2, texInfo (0.25, 0, 0.25, 1) and texPos (1.3, 0.5) gives
     * (0.575, 0.5). Without atlasTextureFlag they return 0 and texPos.
     */
    TextureSlot(String alias) {
        String ifdef = alias + "Flag";
        this.alias = alias;
        this.texture = ShaderUniform.create("sampler2D", "u_" + alias, ifdef);
        this.transform = ShaderUniform.create("vec4", "u_" + alias + "UVTransform", ifdef);
        String textureTransformVar = "v_" + alias + "UVTransform";
        // The declaration is written by hand because create always emits a uniform. The getter is
        // built after this line because getTextureGetter reads texture, transform and
        // transformVar; built any earlier, it would write null into the text.
        this.transformVar = new ShaderUniform("vec2", textureTransformVar, ifdef
                , ShaderUtils.buildIfdefBlock(ifdef, "varying " + "vec2" + " " + textureTransformVar + ";\n", null));
        // Texture atlas helpers used by the getter
        this.getter = new ShaderFunction(
                new String[] {
                        "#ifndef ATLAS_TRANSFORM                                                                \n" +
                        "#define ATLAS_TRANSFORM                                                        \n" +
                        "uniform float u_nbTextureAtlas;                                                \n" +
                        "float getTexPosition() {                                                       \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n" +
                        "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n" +
                        "   #else                                                                       \n" +
                        "       return 0.0;                                                             \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n" +
                        "   #ifdef atlasTextureFlag                                                     \n" +
                        "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n" +
                        "   #else                                                                       \n" +
                        "       return texPos;                                                          \n" +
                        "   #endif                                                                      \n" +
                        "}                                                                              \n" +
                        "#endif                                                                         \n"},
                "get" + alias, "vec4", new String[0], getTextureGetter());
    }

    /**
     * Samples at the atlas-mapped varying when the alias flag is defined and otherwise returns
     * vec4(0,0,0,1), so shaders can call the getter whether or not the flag is set.
     */
    private String getTextureGetter() {
        StringBuilder builder = new StringBuilder();
        builder.append("#if defined(").append(this.texture.guard).append(")      \n");
        // Appending the ShaderUniform objects inserts their names, giving for example
        // texture2D(u_falloffTexture, getAtlasPosition(v_falloffTextureUVTransform,
        // u_falloffTextureUVTransform, getTexPosition())).
        builder.append("   vec4 value = texture2D(").append(this.texture)
                .append(", getAtlasPosition(").append(this.transformVar).append(", ").append(this.transform).append(", getTexPosition()));          \n");
        builder.append("#else                                      \n");
        builder.append("   vec4 value = vec4(vec3(0.0), 1.0);      \n");
        builder.append("#endif                                     \n");
        builder.append("return value;                              \n");
        return builder.toString();
    }

    /**
     * Passes the alias, the varying name and the transform uniform name to
     * TextureShaderFragments.buildTextureCode and returns its text unchanged.
     */
    public String getTransformSetter() {
        return TextureShaderFragments.buildTextureCode(this.alias, this.transformVar.name, this.transform.name, true);
    }

    /**
     * Variant that multiplies the atlas sample by value; when value has a guard, the #if requires
     * both the texture flag and that guard.
     */
    private String getTextureGetter(ShaderUniform value) {
        StringBuilder builder = new StringBuilder();
        builder.append("#if defined(").append(this.texture.guard).append(")");
        if (value.guard != null) {
            builder.append(" && defined(").append(value.guard).append(")");
        }

        builder.append("\n");
        builder.append("   vec4 value = texture2D(").append(this.texture)
                .append(", getAtlasPosition(").append(this.transformVar).append(", ").append(this.transform).append(", getTexPosition()))")
                .append(" * ").append(value).append("\n");
        builder.append("#else \n");

        if (value.guard != null) {
            builder.append("#if defined(").append(this.texture.guard).append(") \n");
            builder.append("   vec4 value = texture2D(").append(this.texture).append(", getAtlasPosition(")
                    .append(this.transformVar).append(", ").append(this.transform).append(", getTexPosition())); \n");
            builder.append("#elif defined(").append(value.guard).append(") \n");
            builder.append("#vec4 value = ").append(value.name).append(";\n");
            builder.append("#else \n");
            builder.append("   vec4 value = vec4(vec3(0.0), 1.0); \n");
            builder.append("#endif");
        } else {
            builder.append("#vec4 value = ").append(value.name).append(";\n");
        }

        builder.append("#endif\n");
        builder.append("return value;\n");
        return builder.toString();
    }
}
