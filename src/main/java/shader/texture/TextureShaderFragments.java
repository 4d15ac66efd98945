/*
 * Generates, once at class load, GLSL statement snippets that vertex shaders paste inside main to
 * compute texture coordinates. texCoordPrelude declares the locals texCoord0..9, and each
 * per-texture snippet then copies one of them, or a raw attribute, into that texture's varying,
 * optionally through an offset-and-scale uniform. Because the snippets read those locals, they
 * must follow the prelude in the same function, and the enclosing shader must declare every
 * uniform and varying a snippet names under the same flag.
 */
package shader.texture;

public class TextureShaderFragments {
    public static final String texCoordPrelude;
    public static final String diffuseTextureCode;
    public static final String specularTextureCode;
    public static final String normalTextureCode;
    public static final String bumpTextureCode;
    public static final String shininessTextureCode;
    public static final String ambientTextureCode;
    public static final String emissiveTextureCode;
    public static final String alphaMaskTextureCode;
    public static final String metallicRoughnessTextureCode;
    public static final String atlasTextureCode;

    static {
        // texCoord0..9: the attribute coordinates, rotated when textureRotationFlag is set
        StringBuilder b = new StringBuilder();
        for(int i = 0; i < 10; i++){
            b.append("#ifdef textureRotationFlag\n");
            // A mat3 times (u, v, 1) lets the third column translate: with the rest identity and a
            // third column of (0.5, 0, 1), u is shifted by 0.5.
            b.append("    vec2 texCoord"); b.append(i); b.append(" = (u_textureRotation * vec3(a_texCoord"); b.append(i); b.append(", 1.0)).xy;\n");
            b.append("#else \n");
            b.append("    vec2 texCoord"); b.append(i); b.append(" = a_texCoord"); b.append(i); b.append(";\n");
            b.append("#endif \n");
        }
        texCoordPrelude = b.toString();

        diffuseTextureCode = buildTextureCode("diffuseTexture", "v_diffuseUV", "u_diffuseUVTransform", true);
        specularTextureCode = buildTextureCode("specularTexture", "v_specularUV", "u_specularUVTransform", true);
        normalTextureCode = buildTextureCode("normalTexture", "v_normalUV", "u_normalUVTransform", true);
        bumpTextureCode = buildTextureCode("bumpTexture", "v_secondNormalUV", "u_secondNormalUVTransform", true);
        shininessTextureCode = buildTextureCode("shininessTexture", "v_shininessUV", "u_shininessUVTransform", true);
        // A null transform and hasInfo false make the ambient snippet copy a_texCoordN as is, so
        // neither a UV transform nor textureRotationFlag affects it.
        ambientTextureCode = buildTextureCode("ambientTexture", "v_ambientUV", null, false);
        emissiveTextureCode = buildTextureCode("emissiveTexture", "v_emissiveUV", "u_emissiveUVTransform", true);
        alphaMaskTextureCode = buildTextureCode("alphaMask", "v_alphaMaskUV", "u_alphaMaskUVTransform", true);
        metallicRoughnessTextureCode =
                buildTextureCode("metallicRoughnessTexture", "v_metallicRoughnessUV", "u_metallicRoughnessUVTransform", true);
        atlasTextureCode =
                buildTextureCode("atlasTexture", "v_atlasUV", "u_atlasUVTransform", true);
    }

    // Emits GLSL that assigns the varying from whichever <name>TexCoordN is defined,
    // applying the UV transform (offset .xy, scale .zw) when one is given.
    public static String buildTextureCode(String name, String varName, String uvNName, boolean hasInfo) {
        StringBuilder b = new StringBuilder();
        String texCoord = hasInfo ? "texCoord" : "a_texCoord";
        b.append("#ifdef ").append(name).append("Flag\n");
        for(int i = 0; i < 10; i++){
            // The first index opens #if and later ones #elif, so the lowest-numbered defined
            // <name>TexCoordN wins; with none defined the varying is left unwritten.
            b.append(i == 0 ? "    #if " : "    #elif ").append("defined(").append(name).append("TexCoord").append(i).append(")\n");
            if(uvNName != null){
                // For diffuse and i = 2 this emits v_diffuseUV = u_diffuseUVTransform.xy +
                // texCoord2 * u_diffuseUVTransform.zw;
                b.append("        ").append(varName).append(" = ").append(uvNName).append(".xy + ").append(texCoord).append(i).append(
                        " * ").append(uvNName).append(".zw;\n");
            } else {
                b.append("        ").append(varName).append(" = ").append(texCoord).append(i).append(";\n");
            }

        }
        b.append("    #endif\n").append("#endif\n");
        return b.toString();
    }
}
