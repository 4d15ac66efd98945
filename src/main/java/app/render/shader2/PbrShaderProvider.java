/*
 * Generates GLSL source for a physically based shading program and hands it out per editor quality
 * level. The constructor calls the two static builders once per quality, so LOW, MEDIUM and HIGH
 * each hold their own ShaderProgramSource built from identical vertex and fragment text, and
 * getShaderConfig looks the level up in that map. The vertex builder transforms positions and
 * normals and fills the varyings. The fragment builder samples material maps selected by
 * preprocessor flags, sums point, directional and image-based lighting, then gamma-encodes and
 * clamps. Both stages append VaryingDeclarations.varyingSource, so their varyings match.
 */
package app.render.shader2;

import app.ui.editor.EditorScene.Quality;
import shader.texture.TextureShaderFragments;
import shader.defaults.ShaderUtils;
import shader.defaults.VaryingDeclarations;
import render.shader.pbr.BrdfFunction;
import render.shader.pbr.LightOutputStruct;
import render.shader.pbr.LightStruct;
import render.shader.pbr.LightingModel;
import render.shader.pbr.TextureSlot;
import app.render.shader.filter.ShaderProgramSource;
import java.util.EnumMap;
import java.util.Map;

/**
 * Acts as a ShaderConfigSource. Nothing in the generated text depends on the quality value beyond
 * the map key, so every stored level gets the same GLSL.
 */
public class PbrShaderProvider implements ShaderConfigSource {

    /**
     * Keyed by Quality in an EnumMap, so lookups with a null key find nothing rather than failing.
     * The field is public and mutable, so entries put or removed elsewhere change what
     * getShaderConfig returns.
     */
    public Map<Quality, ShaderProgramSource> shaders = new EnumMap<>(Quality.class);

    /**
     * Fills the map eagerly. Each level calls both builders again rather than reusing one result,
     * so six strings are built, and each ShaderProgramSource receives its own String instances
     * even though their content is equal.
     */
    public PbrShaderProvider() {
        shaders.put(Quality.LOW, new ShaderProgramSource(Quality.LOW, buildVertexShader(), buildFragmentShader()));
        shaders.put(Quality.MEDIUM, new ShaderProgramSource(Quality.MEDIUM, buildVertexShader(), buildFragmentShader()));
        shaders.put(Quality.HIGH, new ShaderProgramSource(Quality.HIGH, buildVertexShader(), buildFragmentShader()));
    }

    @Override
    public ShaderProgramSource getShaderConfig(Quality quality) {
        // containsKey guards the lookup, so an absent level throws instead of returning null. A
        // null quality also reaches the exception, because EnumMap.containsKey(null) is false, as
        // does any Quality constant other than the three stored ones.
        if (shaders.containsKey(quality)) {
            return shaders.get(quality);
        }
        throw new IllegalArgumentException("Unsuported resolution type : " + quality);
    }

    /**
     * Assembles the fragment stage in strict declaration order, because GLSL needs each uniform,
     * struct and function declared before use. The order is: constants, flag-guarded material
     * uniforms, camera uniforms, varyings, sampling getters, colour conversion, normal
     * reconstruction, light structs and lighting functions with their uniform arrays, and finally
     * main. Which texture branches survive is decided when the shader compiles, by defines such as
     * diffuseTextureFlag, not by this Java code.
     */
    public static String buildFragmentShader() {
        StringBuilder res = new StringBuilder();
        // GL_ES is only defined on OpenGL ES, where a fragment shader has no default float
        // precision. Desktop GL skips the line.
        res.append("#ifdef GL_ES                                                                       \n");
        res.append("    precision highp float;                                                         \n");
        res.append("#endif                                                                             \n");
        res.append("const float Pi = 3.14159265;                                                   \n");
        res.append("const float InvPi = 0.31830988618379067154;                                    \n");
        res.append("const float Phi = 2.39996322973;                                               \n");
        // InvGamma, derived from Gamma, is the exponent main applies to the final linear colour.
        res.append("const float Gamma = 2.4;                                                       \n");
        res.append("const float InvGamma = 1.0 / Gamma;                                            \n");
        // phi is a polar angle measured from +Y, and theta1 and theta2 are azimuths. lightAngle1
        // and lightAngle2 below turn them into spherical direction vectors.
        res.append("const float phi = Pi / 3.0;                                                    \n");
        res.append("const float theta1 = 5.0 * Pi / 3.0;                                           \n");
        res.append("const float theta2 = 3.0 * Pi / 4.0;                                           \n");
        // phi = Pi/3 gives sin about 0.866 and cos 0.5. theta1 = 5Pi/3 gives cos 0.5 and sin about
        // -0.866. So lightAngle1 is near (-0.433, 0.5, 0.75), a unit vector because the terms form
        // a point on the unit sphere.
        res.append("const vec3 lightAngle1 = vec3(-sin(phi)*cos(theta1), cos(phi), -sin(phi)*sin(theta1));\n");
        // theta2 = 3Pi/4 gives cos about -0.707 and sin about 0.707, so the same formula yields
        // about (0.612, 0.5, -0.612). Both vectors sit 60 degrees from +Y.
        res.append("const vec3 lightAngle2 = vec3(-sin(phi)*cos(theta2), cos(phi), -sin(phi)*sin(theta2));\n");
        // Each material map is declared only under its own flag, so a material without that map
        // never references its sampler. The matching UVAtlasTransform vec4 is read by
        // getAtlasPosition: xy is the per-cell offset, zw the cell scale.
        res.append("#ifdef diffuseTextureFlag                                                          \n");
        res.append("    uniform sampler2D u_diffuseTexture;                                            \n");
        res.append("#endif                                                                             \n");
        res.append("#ifdef diffuseTextureFlag                                                          \n");
        res.append("    uniform vec4 u_diffuseUVAtlasTransform;                                        \n");
        res.append("#endif                                                                             \n");
        res.append("#ifdef metallicRoughnessTextureFlag                                                \n");
        res.append("    uniform sampler2D u_metallicRoughnessTexture;                                  \n");
        res.append("#endif                                                                             \n");
        res.append("#ifdef metallicRoughnessTextureFlag                                                          \n");
        res.append("    uniform vec4 u_metallicRoughnessUVAtlasTransform;                                        \n");
        res.append("#endif                                                                             \n");
        // The ambient map gets no atlas transform; getAmbient samples it directly with
        // v_ambientUV.
        res.append("#ifdef ambientTextureFlag                                                          \n");
        res.append("    uniform sampler2D u_ambientTexture;                                            \n");
        res.append("#endif                                                                             \n");
        res.append("#ifdef normalTextureFlag                                                           \n");
        res.append("    uniform sampler2D u_normalTexture;                                             \n");
        res.append("#endif                                                                             \n");
        res.append("#ifdef normalTextureFlag                                                          \n");
        res.append("    uniform vec4 u_normalUVAtlasTransform;                                        \n");
        res.append("#endif                                                                             \n");
        // bumpTextureFlag enables a second normal map, layered on the first inside getNormalPBR.
        // Like the ambient map, it is sampled without atlas mapping.
        res.append("#ifdef bumpTextureFlag                                                     \n");
        res.append("    uniform sampler2D u_secondNormalTexture;                               \n");
        res.append("#endif                                                                     \n");
        res.append("#ifdef emissiveTextureFlag                                                         \n");
        res.append("    uniform sampler2D u_emissiveTexture;                                           \n");
        res.append("#endif                                                                             \n");
        res.append("#ifdef emissiveTextureFlag                                                          \n");
        res.append("    uniform vec4 u_emissiveUVAtlasTransform;                                        \n");
        res.append("#endif                                                                             \n");
        // u_atlasTexture encodes, per fragment, which atlas cell to use in its red channel;
        // getTexPosition decodes it.
        res.append("#ifdef atlasTextureFlag                                                            \n");
        res.append("    uniform sampler2D u_atlasTexture;                                              \n");
        res.append("#endif                                                                             \n");
        res.append("#ifdef atlasTextureFlag                                                            \n");
        res.append("    uniform vec4 u_atlasUVTransform;                                               \n");
        res.append("#endif                                                                             \n");
        // The falloff sampler and transform declarations come from TextureSlot.FALLOFF, so their
        // names stay in step with the getter appended later and the guard used in main.
        res.append(TextureSlot.FALLOFF.texture.declaration);
        res.append(TextureSlot.FALLOFF.transform.declaration);
        // Alpha testing, the constant material colours and the scalar roughness and metallic
        // factors are each optional. The getters below multiply or replace texture samples with
        // them only when their flag is defined.
        res.append("#ifdef alphaTestFlag                                                           \n"
                + "    uniform float u_alphaTest;                                                 \n"
                + "#endif                                                                         \n");
        res.append("#ifdef diffuseColorFlag                                                            \n"
                + "    uniform vec4 u_diffuseColor;                                                   \n"
                + "#endif                                                                             \n");
        res.append("#ifdef emissiveColorFlag                                                           \n"
                + "    uniform vec4 u_emissiveColor;                                                  \n"
                + "#endif                                                                             \n");
        res.append("#ifdef roughnessFlag                                                               \n"
                + "    uniform float u_roughness;                                                     \n"
                + "#endif                                                                             \n");
        res.append("#ifdef metallicFlag                                                               \n"
                + "    uniform float u_metallic;                                                     \n"
                + "#endif                                                                             \n");
        // u_cameraPosition is a vec4, but main reads only xyz to build the view vector.
        res.append("uniform vec4 u_cameraPosition;          \n");
        res.append("uniform vec3 u_cameraDirection;        \n");
        res.append("uniform vec3 u_cameraUp;                      \n");
        res.append("uniform vec3 u_luminosity;                  \n");
        res.append("uniform float u_contrast;                     \n");
        res.append("uniform float u_saturation;                 \n");
        // main reads this as a 0 or 1 switch: 1 gives back faces a flipped normal, 0 keeps the
        // same normal on both sides.
        res.append("uniform float u_isDoubleSided;                                                 \n");
        res.append("uniform float u_environmentCoeff;     \n");
        // The vertex stage appends the same varying block, so names and types line up across the
        // two stages when the program links.
        res.append(VaryingDeclarations.varyingSource);
        // The ATLAS_TRANSFORM include guard lets the identical helper block be pasted ahead of
        // several getters. Only the first copy compiles; the preprocessor skips later copies,
        // which avoids redefinition errors.
        res.append("#ifndef ATLAS_TRANSFORM                                                                \n");
        res.append("#define ATLAS_TRANSFORM                                                        \n");
        // Number of atlas cells; it must be at least 1. With 0, the clamp upper bound falls below
        // its lower bound, and GLSL leaves that result undefined.
        res.append("uniform float u_nbTextureAtlas;                                                \n");
        // Decodes the atlas cell index as red (0..1) times the cell count, floored and clamped.
        // With 4 cells and red 0.6, the value is 2.4, giving index 2. Red 1.0 gives 4, which is
        // clamped to 3, so the top of the range still maps to the last cell.
        res.append("float getTexPosition() {                                                       \n");
        res.append("   #ifdef atlasTextureFlag                                                     \n");
        // Each getter that maps through the atlas calls getTexPosition, so the atlas texture is
        // sampled again in every such getter.
        res.append("       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n");
        res.append("       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n");
        res.append("   #else                                                                       \n");
        res.append("       return 0.0;                                                             \n");
        res.append("   #endif                                                                      \n");
        res.append("}                                                                              \n");
        // Maps a tiling UV into one atlas cell: fract wraps it into 0..1, zw scales it to the cell
        // size, and position times xy offsets it to the cell. With texInfo (0.25, 0, 0.25, 1),
        // cell 2 and UV (1.3, 0.5), the result is (0.5, 0) + (0.075, 0.5) = (0.575, 0.5). Without
        // the atlas flag, texInfo and position are ignored and the UV passes through.
        res.append("vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n");
        res.append("   #ifdef atlasTextureFlag                                                     \n");
        res.append("       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n");
        res.append("   #else                                                                       \n");
        res.append("       return texPos;                                                          \n");
        res.append("   #endif                                                                      \n");
        res.append("}                                                                              \n");
        res.append("#endif                                                                         \n");
        // Chooses the base colour when the shader compiles: texture times colour, texture alone,
        // colour alone, or opaque black when neither flag is set. Alpha is kept so main can
        // alpha-test it and write it out.
        res.append("vec4 getDiffuse() {                                                                                            \n");
        res.append("    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n");
        res.append("        vec4 diffuse = texture2D(                                                                              \n");
        res.append("            u_diffuseTexture,                                                                                  \n");
        res.append("            getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition())                                           \n");
        res.append("        ) * u_diffuseColor;                                                                                    \n");
        res.append("    #elif defined(diffuseTextureFlag)                                                                          \n");
        res.append("        vec4 diffuse = texture2D(u_diffuseTexture, getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition()));  \n");
        res.append("    #elif defined(diffuseColorFlag)                                                                            \n");
        res.append("        vec4 diffuse = u_diffuseColor;                                                                         \n");
        res.append("    #else                                                                                                      \n");
        res.append("        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n");
        res.append("    #endif                                                                                                     \n");
        res.append("    return diffuse;                                                                                            \n");
        res.append("}                                                                                                              \n");
        // Second copy of the guarded helpers; it compiles to nothing once the first block has
        // defined ATLAS_TRANSFORM.
        res.append("#ifndef ATLAS_TRANSFORM                                                                \n");
        res.append("#define ATLAS_TRANSFORM                                                        \n");
        res.append("uniform float u_nbTextureAtlas;                                                \n");
        res.append("float getTexPosition() {                                                       \n");
        res.append("   #ifdef atlasTextureFlag                                                     \n");
        res.append("       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n");
        res.append("       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n");
        res.append("   #else                                                                       \n");
        res.append("       return 0.0;                                                             \n");
        res.append("   #endif                                                                      \n");
        res.append("}                                                                              \n");
        res.append("vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n");
        res.append("   #ifdef atlasTextureFlag                                                     \n");
        res.append("       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n");
        res.append("   #else                                                                       \n");
        res.append("       return texPos;                                                          \n");
        res.append("   #endif                                                                      \n");
        res.append("}                                                                              \n");
        res.append("#endif                                                                         \n");
        // Roughness comes from the green channel of the packed metallic-roughness map (the glTF
        // layout) and is scaled by u_roughness when present. With neither source it stays 1.0. A
        // texel green of 0.5 with u_roughness 0.8 gives 0.4.
        res.append("float getRoughness() {                                                                                         \n");
        res.append("    #ifdef metallicRoughnessTextureFlag                                                                        \n");
        res.append("        float roughness = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).g;                      \n");
        res.append("    #else                                                                                                      \n");
        res.append("        float roughness = 1.0;                                                                                 \n");
        res.append("    #endif                                                                                                     \n");
        res.append("    #if defined(roughnessFlag)                                                                                 \n");
        res.append("        roughness *= u_roughness;                                                                              \n");
        res.append("    #endif                                                                                                     \n");
        res.append("    return roughness;                                                                                          \n");
        res.append("}                                                                                                              \n");
        // Metalness comes from the blue channel of the same packed texture, sampled separately,
        // and is scaled by u_metallic. With neither defined it is 1.0, which main treats as fully
        // metallic: F0 becomes the albedo and the punctual diffuse term is zeroed.
        res.append("float getMetallic() {                                                                                          \n");
        res.append("    #ifdef metallicRoughnessTextureFlag                                                                \n");
        res.append("        float metallic = texture2D(u_metallicRoughnessTexture, getAtlasPosition(v_metallicRoughnessUV, u_metallicRoughnessUVAtlasTransform, getTexPosition())).b;               \n");
        res.append("    #else                                                                                              \n");
        res.append("        float metallic = 1.0;                                                                          \n");
        res.append("    #endif                                                                                             \n");
        res.append("    #if defined(metallicFlag)                                                                          \n");
        res.append("        metallic *= u_metallic;                                                                        \n");
        res.append("    #endif                                                                                             \n");
        res.append("    return metallic;                                                                                   \n");
        res.append("}                                                                                                      \n");
        // Third guarded copy, skipped by the preprocessor like the second.
        res.append("#ifndef ATLAS_TRANSFORM                                                                \n");
        res.append("#define ATLAS_TRANSFORM                                                        \n");
        res.append("uniform float u_nbTextureAtlas;                                                \n");
        res.append("float getTexPosition() {                                                       \n");
        res.append("   #ifdef atlasTextureFlag                                                     \n");
        res.append("       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n");
        res.append("       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n");
        res.append("   #else                                                                       \n");
        res.append("       return 0.0;                                                             \n");
        res.append("   #endif                                                                      \n");
        res.append("}                                                                              \n");
        res.append("vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n");
        res.append("   #ifdef atlasTextureFlag                                                     \n");
        res.append("       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n");
        res.append("   #else                                                                       \n");
        res.append("       return texPos;                                                          \n");
        res.append("   #endif                                                                      \n");
        res.append("}                                                                              \n");
        res.append("#endif                                                                         \n");
        // Follows the same texture-times-colour choices as getDiffuse, but keeps only rgb and
        // defaults to black, so unflagged materials add no emission.
        res.append("vec3 getEmissive() {                                                                                           \n");
        res.append("    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n");
        res.append("        vec3 emissive = texture2D(                                                                             \n");
        res.append("            u_emissiveTexture,                                                                                 \n");
        res.append("            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())                                         \n");
        res.append("        ).rgb * u_emissiveColor.rgb;                                                                           \n");
        res.append("    #elif defined(emissiveTextureFlag)                                                                         \n");
        res.append("        vec3 emissive = texture2D(                                                                             \n");
        res.append("            u_emissiveTexture,                                                                                 \n");
        res.append("            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())).rgb;                                   \n");
        res.append("     #elif defined(emissiveColorFlag)                                                                          \n");
        res.append("        vec3 emissive = u_emissiveColor.rgb;                                                                   \n");
        res.append("     #else                                                                                                     \n");
        res.append("        vec3 emissive = vec3(0.);                                                                              \n");
        res.append("     #endif                                                                                                    \n");
        res.append("     return emissive;                                                                                          \n");
        res.append("}                                                                                                              \n");
        // Ambient occlusion is sampled without atlas mapping and defaults to white. main uses only
        // its red channel, matching the glTF convention of storing occlusion in red.
        res.append("vec3 getAmbient() {                                                                                            \n");
        res.append("#ifdef ambientTextureFlag                                                                                      \n");
        res.append("    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n");
        res.append("#else                                                                                                          \n");
        res.append("    return vec3(1.0);                                                                                          \n");
        res.append("#endif                                                                                                         \n");
        res.append("}                                                                                                              \n");
        // Emits the falloff getter that main calls by name under the falloff guard; it must come
        // before main to be in scope.
        res.append(TextureSlot.FALLOFF.getter.code);
        // Shared maths helpers are emitted ahead of the lighting code. main calls ROTATE_VECTOR
        // directly to turn the reflection vector.
        res.append(BrdfFunction.MathFunction.SQUARE.shaderFunction);
        res.append(BrdfFunction.MathFunction.ROTATE_VECTOR.shaderFunction);
        res.append(BrdfFunction.MathFunction.POW_FIVE.shaderFunction);
        // Standard sRGB-to-linear transfer: a linear segment below 0.04045 and a 2.4 power curve
        // above it. For c = 0.5, 0.555 / 1.055 is about 0.526, which raised to 2.4 is about 0.214.
        // For c = 0.02 the result is 0.02 / 12.92, about 0.0015.
        res.append("float srgb_to_linear(float c) {                                                \n");
        res.append("    float lin = c <= 0.04045 ? c/12.92 : pow(((c+0.055)/1.055), 2.4);          \n");
        res.append("    return lin;                                                                \n");
        res.append("}                                                                              \n");
        // The vec3 overload applies the scalar curve per channel; GLSL picks the overload by
        // argument type.
        res.append("vec3 srgb_to_linear(vec3 c) {                                                  \n");
        res.append("    return vec3(srgb_to_linear(c.x), srgb_to_linear(c.y), srgb_to_linear(c.z));\n");
        res.append("}                                                                              \n");
        // Fourth guarded copy. getNormalPBR below uses whichever copy compiled first.
        res.append("#ifndef ATLAS_TRANSFORM                                                                \n");
        res.append("#define ATLAS_TRANSFORM                                                        \n");
        res.append("uniform float u_nbTextureAtlas;                                                \n");
        res.append("float getTexPosition() {                                                       \n");
        res.append("   #ifdef atlasTextureFlag                                                     \n");
        res.append("       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n");
        res.append("       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n");
        res.append("   #else                                                                       \n");
        res.append("       return 0.0;                                                             \n");
        res.append("   #endif                                                                      \n");
        res.append("}                                                                              \n");
        res.append("vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n");
        res.append("   #ifdef atlasTextureFlag                                                     \n");
        res.append("       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n");
        res.append("   #else                                                                       \n");
        res.append("       return texPos;                                                          \n");
        res.append("   #endif                                                                      \n");
        res.append("}                                                                              \n");
        res.append("#endif                                                                         \n");
        // Builds the shading normal. With tangents, the tangent is made orthogonal to the normal
        // before the TBN matrix is formed; without them, a basis is derived from a fixed up axis.
        // Normal map texels are expanded from 0..1 to -1..1, so a flat texel (0.5, 0.5, 1.0)
        // becomes (0, 0, 1) and leaves the base normal unchanged.
        res.append("vec3 getNormalPBR() {                                                          \n");
        res.append("    vec3 normal;                                                               \n");
        res.append("    #if defined(normalTextureFlag)                                             \n");
        res.append("        #if defined(tangentFlag)                                               \n");
        // Subtracting the normal's component keeps T perpendicular to N after interpolation has
        // moved the two varyings apart.
        res.append("            vec3 T = normalize(v_tangent - dot(v_tangent, normalize(v_normal)) * normalize(v_normal));\n");
        res.append("            vec3 B = cross(normalize(v_normal), T);                            \n");
        res.append("            mat3 tsb = mat3(T, B, normalize(v_normal));                        \n");
        res.append("            vec3 texN = normalize(texture2D(                                   \n");
        res.append("                u_normalTexture,                                               \n");
        res.append("                getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())         \n");
        res.append("            ).xyz * 2.0 - 1.0);                                                \n");
        res.append("            normal = tsb * texN;                                               \n");
        // The bump layer builds a new frame around the normal already perturbed by the first map,
        // so the second map adds detail relative to it rather than to the surface. It samples
        // v_secondNormalUV directly, without atlas mapping.
        res.append("               #ifdef bumpTextureFlag                                          \n");
        res.append("                       vec3 newBiTan = normalize(cross(normal, v_tangent));    \n");
        res.append("                       vec3 newTan = normalize(cross(newBiTan, normal));       \n");
        res.append("                       tsb = mat3(newTan, -newBiTan, normal);                  \n");
        res.append("                       texN = normalize(texture2D(                             \n");
        res.append("                            u_secondNormalTexture,                             \n");
        res.append("                            v_secondNormalUV).xyz * 2.0 - 1.0);                \n");
        res.append("                       normal = tsb * texN;                                    \n");
        res.append("               #endif                                                          \n");
        res.append("        #else                                                                  \n");
        // Falls back from +Z to +X when the normal is within about 2.6 degrees of the Z axis
        // (abs(z) at least 0.999). Near that axis, the cross product with +Z approaches zero and
        // normalize becomes unstable.
        res.append("           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n");
        res.append("           vec3 X  = normalize(cross(up, v_normal));                           \n");
        res.append("           vec3 Y  = normalize(cross(v_normal, X));                            \n");
        // Y is negated in this basis, whereas the tangent branch uses B unchanged, so the map's
        // green channel runs along -Y here.
        res.append("           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n");
        res.append("           vec3 texN = normalize(texture2D(                                    \n");
        res.append("               u_normalTexture,                                                \n");
        res.append("               getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())          \n");
        res.append("           ).xyz * 2.0 - 1.0);                                                 \n");
        res.append("           normal = tsb * texN;                                                \n");
        res.append("               #ifdef bumpTextureFlag                                          \n");
        // Same second-layer construction as the tangent path, with X standing in for the absent
        // vertex tangent.
        res.append("                       vec3 newBiTan = normalize(cross(normal, X));            \n");
        res.append("                       vec3 newTan = normalize(cross(newBiTan, normal));       \n");
        res.append("                       tsb = mat3(newTan, -newBiTan, normal);                  \n");
        res.append("                       texN = normalize(texture2D(                             \n");
        res.append("                           u_secondNormalTexture,                              \n");
        res.append("                           v_secondNormalUV).xyz * 2.0 - 1.0                   \n");
        res.append("                       );                                                      \n");
        res.append("                       normal = tsb * texN;                                    \n");
        res.append("               #endif                                                          \n");
        res.append("        #endif                                                                 \n");
        // With only the second map, the base frame is built as above and the second map perturbs
        // the geometric normal directly.
        res.append("    #elif defined(bumpTextureFlag)                                             \n");
        res.append("        #if defined(tangentFlag)                                               \n");
        res.append("           vec3 T = normalize(v_tangent - dot(v_tangent, normalize(v_normal)) * normalize(v_normal));\n");
        res.append("           vec3 B = cross(normalize(v_normal), T);                             \n");
        res.append("           mat3 tsb = mat3(T, B, normalize(v_normal));                         \n");
        res.append("        #else                                                                  \n");
        res.append("           vec3 up = abs(v_normal.z) < 0.999 ? vec3(0.0, 0.0, 1.0) : vec3(1.0, 0.0, 0.0);\n");
        res.append("           vec3 X  = normalize(cross(up, v_normal));                           \n");
        res.append("           vec3 Y  = normalize(cross(v_normal, X));                            \n");
        res.append("           mat3 tsb = mat3(X, -Y, normalize(v_normal));                        \n");
        res.append("        #endif                                                                 \n");
        res.append("        vec3 texN = normalize(                                                 \n");
        res.append("           texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0  \n");
        res.append("        );                                                                     \n");
        res.append("       normal = tsb * texN;                                                    \n");
        res.append("    #else                                                                      \n");
        // No map is flagged, so the interpolated vertex normal is used and normalised on return.
        res.append("        normal = v_normal;                                                     \n");
        res.append("    #endif                                                                     \n");
        // Interpolated, matrix-transformed normals are not unit length, so every branch is
        // normalised once here.
        res.append("    return normalize(normal);                                                  \n");
        res.append("}                                                                              \n");
        // The output struct gives main its diffuseColor and specularColor accumulators. Structs go
        // before the functions that take them and before the uniforms typed by them.
        res.append(LightOutputStruct.LIGHT_CALCULATION_OUTPUT.shaderStruct);
        // Provides linearRoughness, which main passes to the point, directional and older
        // image-based lighting calls.
        res.append(BrdfFunction.LINEARISE_ROUGH.shaderFunction);
        res.append(LightStruct.IBL_LIGHT_STRUCT.shaderStruct);
        // Both image-based lighting variants are handed to ShaderUtils.buildIfdefBlock under
        // SHADER_VERSION_21. The call in main goes through the same helper and key, so the call
        // matches the function defined here.
        res.append(ShaderUtils.buildIfdefBlock("SHADER_VERSION_21",
                LightingModel.NEW_IBL_LIGHTING.shaderFunction,
                LightingModel.OLD_IBL_LIGHTING.shaderFunction));
        // The uniform's type name is read from the struct constant, so the declaration follows any
        // rename of the struct.
        res.append("uniform ").append(LightStruct.IBL_LIGHT_STRUCT.name)
                .append(" u_iblLight;               \n");
        res.append(LightStruct.PONCTUAL_LIGHT_STRUCT.shaderStruct);
        res.append(LightingModel.PONCTUAL_LIGHTING.shaderFunction);
        // Up to five point lights: the array size, the loop bound in main and this count must
        // agree. A count above 5 is capped by the loop, and 0 skips point lighting.
        res.append("uniform int u_nbPonctualLight;                                                 \n");
        res.append("uniform ").append(LightStruct.PONCTUAL_LIGHT_STRUCT.name)
                .append(" u_ponctualLight[5];  \n");
        res.append(LightStruct.DIRECTIONAL_LIGHT_STRUCT.shaderStruct);
        res.append(LightingModel.DIRECTIONAL_LIGHTING.shaderFunction);
        // Same five-slot scheme for directional lights, with its own count and loop in main.
        res.append("uniform int u_nbDirectionalLight;                                              \n");
        res.append("uniform ").append(LightStruct.DIRECTIONAL_LIGHT_STRUCT.name)
                .append(" u_directionalLight[5];\n");
        // Per-fragment flow: gather inputs, convert colours to linear, accumulate the lights into
        // result, add emissive and occlusion, then gamma-encode the sum.
        res.append("void main() {                                                                  \n");
        // V points from the surface to the camera, both in world space, because the vertex stage
        // writes v_position as a world position.
        res.append("    vec3 V          = normalize(u_cameraPosition.xyz - v_position);            \n");
        // Normal sign for double-sided materials. With u_isDoubleSided 0, tr = clamp(1 + facing) =
        // 1 for every face, so N is kept. With 1, tr equals gl_FrontFacing, so a back face gets tr
        // 0, and 2*0 - 1 = -1 flips N.
        res.append("    float tr        = clamp(1.0 - u_isDoubleSided + float(gl_FrontFacing), 0., 1.); \n");
        res.append("    vec3 N          = (2.0 * tr - 1.0) * getNormalPBR();                       \n");
        res.append("    float roughness  = getRoughness();                                         \n");
        res.append("    float metalness  = getMetallic();                                          \n");
        res.append("    vec4  albedo     = getDiffuse();                                           \n");
        // Albedo and emissive are treated as sRGB and converted to linear before lighting; ambient
        // occlusion is used unconverted.
        res.append("    albedo.rgb       = srgb_to_linear(albedo.rgb);                             \n");
        // Dielectrics use a fixed 4 percent reflectance, and metals take their albedo as F0.
        // Metalness 0.5 with red albedo (1, 0, 0) gives (0.52, 0.02, 0.02).
        res.append("    vec3  F0         = mix(vec3(0.04), albedo.rgb, metalness);                 \n");
        res.append("    vec3  emissive   = srgb_to_linear(getEmissive().rgb);                      \n");
        res.append("    vec3  ambient    = getAmbient();                                           \n");
        // The alpha test runs after sampling but before any lighting, so discarded fragments skip
        // the light loops.
        res.append("#ifdef alphaTestFlag                                                           \n");
        res.append("    if(albedo.a < u_alphaTest)                                                 \n");
        res.append("        discard;                                                               \n");
        res.append("#endif                                                                         \n");
        // Clamping keeps NdV above zero at grazing or back-facing views, where the dot product
        // would be zero or negative.
        res.append("    float NdV       = max(dot(N, V), 0.0005);                                  \n");
        // Falloff tints grazing angles. NdV 1 (facing the camera) keeps the albedo, NdV near 0
        // moves toward the falloff colour, and 0.5 mixes the two evenly.
        res.append("#ifdef ").append(TextureSlot.FALLOFF.texture.guard)
                .append("               \n");
        res.append("    vec4 falloff = ").append(TextureSlot.FALLOFF.getter.name + "()").append("; \n");
        res.append("    falloff.rgb  = srgb_to_linear(falloff.rgb);                                \n");
        res.append("    albedo.rgb   = mix(falloff.rgb, albedo.rgb, NdV);                          \n");
        // The trailing spaces on this string indent the output struct's type name, which forms the
        // declaration of result.
        res.append("#endif                                                                         \n   ");
        res.append(LightOutputStruct.LIGHT_CALCULATION_OUTPUT.name);
        res.append(" result;                \n");
        // Both accumulators start at zero because each lighting call adds into result.
        res.append("   result.specularColor = vec3(0.0);                                           \n");
        res.append("   result.diffuseColor = vec3(0.0);                                            \n");
        // The loop has a constant bound of 5, as GLSL ES 1.00 requires, and the uniform count
        // selects how many slots are lit.
        res.append("   for(int iter = 0; iter < 5; ++iter) {                                       \n");
        res.append("       if(iter < u_nbPonctualLight) {                                          \n");
        // PONCTUAL_LIGHTING.call assembles the call text from these argument expressions, with
        // linear roughness and result passed last as the accumulator.
        res.append("           ").append(LightingModel.PONCTUAL_LIGHTING.call("u_ponctualLight[iter]", "N", "V", "linearRoughness(roughness)", "F0", "result")).append(";\n");
        res.append("       }                                                                       \n");
        res.append("   }                                                                           \n");
        res.append("   for(int iter = 0; iter < 5; ++iter) {                                       \n");
        res.append("       if(iter < u_nbDirectionalLight) {                                          \n");
        res.append("           ").append(LightingModel.DIRECTIONAL_LIGHTING.call("u_directionalLight[iter]", "N", "V", "linearRoughness(roughness)", "F0", "result")).append(";\n");
        res.append("       }                                                                       \n");
        res.append("   }                                                                           \n");
        // Scales only the punctual diffuse sum, since it runs before the image-based call, which
        // receives metalness and albedo itself; metalness 1 zeroes that sum.
        res.append("   result.diffuseColor *= (1.0 - metalness) * albedo.rgb;                               \n");
        // reflect expects the incident direction, hence -V. The reflected vector is then passed
        // through ROTATE_VECTOR with IBLAngle before image-based lighting uses it.
        res.append("   vec3 R = ").append(BrdfFunction.MathFunction.ROTATE_VECTOR.call("normalize(reflect(-V, N))", "IBLAngle")).append(";\n");
        // The newer image-based variant takes roughness unchanged, while the older one takes
        // linearRoughness(roughness); the other arguments match.
        res.append(ShaderUtils.buildIfdefBlock("SHADER_VERSION_21",
                LightingModel.NEW_IBL_LIGHTING.call("u_iblLight", "R", "N", "NdV", "roughness", "metalness", "albedo", "F0", "result") + ";\n",
                LightingModel.OLD_IBL_LIGHTING.call("u_iblLight", "R", "N", "NdV", "linearRoughness(roughness)", "metalness", "albedo", "F0", "result") + ";\n"));
        // Only the red channel of the ambient map scales the lit result. Emissive is added outside
        // that product, so occlusion never darkens it.
        res.append("    vec3 finalColor = emissive + ambient.r * (result.diffuseColor + result.specularColor);\n");
        // Encodes with a pure 1/2.4 power, with no linear toe; a linear 0.214 becomes about 0.526.
        res.append("    finalColor = pow(finalColor, vec3(InvGamma));                              \n");
        // Clamping bounds over-bright lighting to 0..1 before output. Alpha is the albedo alpha,
        // untouched by lighting.
        res.append("    gl_FragColor = clamp(vec4(finalColor, albedo.a), 0., 1.);                  \n");
        res.append("}");
        return res.toString();
    }

    /**
     * Builds the vertex stage. It declares every attribute and transform the texture snippets
     * might read, runs those snippets for per-map UVs, then writes the world position, normal and
     * tangent varyings and the clip-space position.
     */
    public static String buildVertexShader() {
        StringBuilder res = new StringBuilder();
        res.append("#ifdef GL_ES                                                                       \n");
        res.append("    precision highp float;                                                         \n");
        res.append("#endif                                                                             \n");
        // Ten texture coordinate attributes are declared; the appended texture snippets decide
        // which one each map reads.
        res.append("attribute vec3 a_position;                                                         \n");
        res.append("attribute vec3 a_normal;                                                           \n");
        res.append("attribute vec3 a_tangent;                                                          \n");
        res.append("attribute vec2 a_texCoord0;                                                        \n");
        res.append("attribute vec2 a_texCoord1;                                                        \n");
        res.append("attribute vec2 a_texCoord2;                                                        \n");
        res.append("attribute vec2 a_texCoord3;                                                        \n");
        res.append("attribute vec2 a_texCoord4;                                                        \n");
        res.append("attribute vec2 a_texCoord5;                                                        \n");
        res.append("attribute vec2 a_texCoord6;                                                        \n");
        res.append("attribute vec2 a_texCoord7;                                                        \n");
        res.append("attribute vec2 a_texCoord8;                                                        \n");
        res.append("attribute vec2 a_texCoord9;                                                        \n");
        // u_normalMatrix transforms normals and tangents, while u_worldTrans and u_projViewTrans
        // produce the world and clip positions below.
        res.append("uniform mat4 u_worldTrans;                                                         \n");
        res.append("uniform mat4 u_projViewTrans;                                                      \n");
        res.append("uniform mat4 u_viewTrans;                                                          \n");
        res.append("uniform mat4 u_viewWorldTrans;                                                     \n");
        res.append("uniform mat3 u_normalMatrix;                                                       \n");
        // The fragment stage declares these camera uniforms with the same types, which a linked
        // program requires for shared uniform names.
        res.append("uniform vec3 u_cameraDirection;        \n");
        res.append("uniform vec3 u_cameraUp;                      \n");
        // Each per-map UV transform uniform sits under the same flag the fragment stage uses for
        // that map, so both stages agree on which maps a material has.
        res.append("#ifdef textureRotationFlag                                                         \n"
                + "   uniform mat3 u_textureRotation;                                         \n"
                + "#endif                                                                     \n");
        res.append("#ifdef diffuseTextureFlag                                                          \n"
                + "    uniform vec4 u_diffuseUVTransform;                                             \n"
                + "#endif                                                                             \n");
        res.append("#ifdef metallicRoughnessTextureFlag                                                 \n"
                + "    uniform vec4 u_metallicRoughnessUVTransform;                                    \n"
                + "#endif                                                                              \n");
        res.append("#ifdef normalTextureFlag                                                           \n"
                + "    uniform vec4 u_normalUVTransform;                                              \n"
                + "#endif                                                                             \n");
        res.append("#ifdef bumpTextureFlag                                                     \n"
                + "    uniform vec4 u_secondNormalUVTransform;                                \n"
                + "#endif                                                                     \n");
        res.append("#ifdef emissiveTextureFlag                                                         \n"
                + "    uniform vec4 u_emissiveUVTransform;                                            \n"
                + "#endif                                                                             \n");
        res.append("#ifdef atlasTextureFlag                                                            \n"
                + "    uniform vec4 u_atlasUVTransform;                                               \n"
                + "#endif                                                                             \n");
        // The falloff transform comes from TextureSlot.FALLOFF, like its setter in main, keeping
        // name and guard in one place.
        res.append(TextureSlot.FALLOFF.transform.declaration);
        res.append(VaryingDeclarations.varyingSource);
        res.append("void main() {                                                                  \n");
        // The texture snippets run first inside main, in the same order as the declarations above,
        // so each map's UV varying is written before the position work.
        res.append(TextureShaderFragments.texCoordPrelude);
        res.append(TextureShaderFragments.diffuseTextureCode);
        res.append(TextureShaderFragments.metallicRoughnessTextureCode);
        res.append(TextureShaderFragments.normalTextureCode);
        res.append(TextureShaderFragments.bumpTextureCode);
        res.append(TextureShaderFragments.ambientTextureCode);
        res.append(TextureShaderFragments.emissiveTextureCode);
        res.append(TextureShaderFragments.atlasTextureCode);
        res.append(TextureSlot.FALLOFF.getTransformSetter());
        // Positions go to the fragment stage in world space, matching the world-space camera
        // position used there for V.
        res.append("    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n");
        res.append("    v_position = worldPos.xyz;                                                 \n");
        res.append("    vec4 viewPos = u_projViewTrans * worldPos;                                 \n");
        // Normal and tangent are transformed but not normalised here; getNormalPBR normalises
        // after interpolation.
        res.append("    v_normal = u_normalMatrix * a_normal;                                      \n");
        // tangentFlag must be set the same way for both stages, since the fragment stage reads
        // v_tangent under the same flag.
        res.append("    #if defined(tangentFlag)                                                   \n");
        res.append("        v_tangent = u_normalMatrix * a_tangent;                                \n");
        res.append("    #endif                                                                     \n");
        // The clip position is the projection-view matrix times the world position.
        res.append("    gl_Position = u_projViewTrans * worldPos;                                  \n");
        res.append("}");
        return res.toString();
    }

}
