/*
 * Default material shader variant, used for renderables with no shade type attribute or with the
 * default kind. A nested factory builds it for a provider, and setup registers twenty-two uniform
 * and setter pairs after the base setup. canRender filters by shade type before the base check,
 * and buildShaderPrefix appends #define lines from vertex attributes and collected attributes to
 * the base prefix. Compared with the Lambert variant, the prefix also covers specular, reflection
 * and shininess and leaves out the diffuse coefficient.
 */
package app.render.shader.material;

import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.StringBuilder;

import app.material.attributes.TextureWrapper;
import app.render.attribute.ShadeTypeAttribute;
import app.render.shader3.DefaultShaderSources;
import app.render.shader.filter.ShaderProgramSource;
import app.render.shader.hook.ShaderRuleIds;
import app.render.shader.hook.ShaderReference;
import app.render.shader.bindings.MaterialUniforms;

public class StandardShaderVariant extends MaterialShader {
    public static class StandardShaderVariantFactory implements MaterialShaderProvider.ShaderFactory {
        @Override
        public MaterialShader create(final Renderable renderable, final ShaderProgramSource shaderSource) {
            return new StandardShaderVariant(renderable, shaderSource);
        }
    }

    public StandardShaderVariant(Renderable renderable, ShaderProgramSource shaderSource) {
        super(renderable, shaderSource);
    }

    @Override
    public void setup(final Renderable renderable, final ShaderProgramSource shaderSource, final ShaderProgram program) {
        super.setup(renderable, shaderSource, program);

        // The reference wraps this shader; the first pair is registered on this shader directly
        // and the rest through rules.shader, all after the base setup.
        rules = new ShaderReference(this);
        register(ShaderRuleIds.UNIFORM_01, ShaderRuleIds.SETTER_01);
        rules.shader.register(ShaderRuleIds.UNIFORM_02, ShaderRuleIds.SETTER_02);
        rules.shader.register(ShaderRuleIds.UNIFORM_03, ShaderRuleIds.SETTER_03);
        rules.shader.register(ShaderRuleIds.UNIFORM_04, ShaderRuleIds.SETTER_04);
        rules.shader.register(ShaderRuleIds.UNIFORM_05, ShaderRuleIds.SETTER_05);
        rules.shader.register(ShaderRuleIds.UNIFORM_06, ShaderRuleIds.SETTER_06);
        rules.shader.register(ShaderRuleIds.UNIFORM_07, ShaderRuleIds.SETTER_07);
        rules.shader.register(ShaderRuleIds.UNIFORM_08, ShaderRuleIds.SETTER_08);
        rules.shader.register(ShaderRuleIds.UNIFORM_09, ShaderRuleIds.SETTER_09);
        rules.shader.register(ShaderRuleIds.UNIFORM_10, ShaderRuleIds.SETTER_10);
        rules.shader.register(ShaderRuleIds.UNIFORM_11, ShaderRuleIds.SETTER_11);
        rules.shader.register(ShaderRuleIds.UNIFORM_12, ShaderRuleIds.SETTER_12);
        rules.shader.register(ShaderRuleIds.UNIFORM_13, ShaderRuleIds.SETTER_13);
        rules.shader.register(ShaderRuleIds.UNIFORM_14, ShaderRuleIds.SETTER_14);
        rules.shader.register(ShaderRuleIds.UNIFORM_15, ShaderRuleIds.SETTER_15);
        rules.shader.register(ShaderRuleIds.UNIFORM_16, ShaderRuleIds.SETTER_16);
        rules.shader.register(ShaderRuleIds.UNIFORM_17, ShaderRuleIds.SETTER_17);
        rules.shader.register(ShaderRuleIds.UNIFORM_18, ShaderRuleIds.SETTER_18);
        rules.shader.register(ShaderRuleIds.UNIFORM_19, ShaderRuleIds.SETTER_19);
        rules.shader.register(ShaderRuleIds.UNIFORM_20, ShaderRuleIds.SETTER_20);
        rules.shader.register(ShaderRuleIds.UNIFORM_21, ShaderRuleIds.SETTER_21);
        // Texture rotation comes from MaterialUniforms rather than from the numbered rule IDs.
        rules.shader.register(MaterialUniforms.TEXTURE_ROTATION, MaterialUniforms.TEXTURE_ROTATION_SETTER);
    }

    @Override
    public boolean canRender(Renderable renderable) {
        // Requires a non-null material; an absent shade type counts as default, so unmarked
        // materials land here, while Lambert or any other kind is rejected.
        ShadeTypeAttribute shaderTypeValue = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.TYPE);
        if (shaderTypeValue != null && shaderTypeValue.shadeType != ShadeTypeAttribute.DefaultKind.DEFAULT) return false;
        return super.canRender(renderable);
    }

    @Override
    public String buildShaderPrefix(Renderable renderable, ShaderProgramSource shaderSource) {
        // The base prefix comes first in the result, and these defines follow in the order the
        // collected attributes iterate.
        Attributes combinedAttributes = collectAttributes(renderable);
        StringBuilder prefix = new StringBuilder("");

        long typeMask = renderable.meshPart.mesh.getVertexAttributes().getMask();

        if (shaderSource.getClass() == DefaultShaderSources.class) {
            DefaultShaderSources sources = (DefaultShaderSources) shaderSource;
            // Lighting defines require normal or tangent/binormal data plus an environment; all
            // three light counts are fixed at zero, so only ambient cubemap lighting is enabled,
            // with fog added when a Fog color is present.
            if ((hasFlag(typeMask, Usage.Normal) || hasFlag(typeMask, Usage.Tangent | Usage.BiNormal))) {
                if (renderable.environment != null && shaderSource.getClass() == DefaultShaderSources.class) {
                    prefix.append("#define lightingFlag\n");
                    prefix.append("#define ambientCubemapFlag\n");
                    prefix.append("#define numDirectionalLights " + 0 + "\n");
                    prefix.append("#define numPointLights " + 0 + "\n");
                    prefix.append("#define numSpotLights " + 0 + "\n");
                    if (combinedAttributes.has(ColorAttribute.Fog)) prefix.append("#define fogFlag\n");
                }
            }

            Matrix4[] bones = renderable.bones;
        }

        for (final Attribute attribute : combinedAttributes) {
            final long type = attribute.type;
            if (type == BlendingAttribute.Type) prefix.append("#define blendedFlag\n");

            // Texture attributes are cast to TextureWrapper and throw if they are another class;
            // alias normalTexture with uvIndex 1 would give normalTextureFlag and
            // normalTextureTexCoord1.
            if (TextureAttribute.is(type)) {
                prefix.append("#define " + ((TextureWrapper) attribute).alias + "Flag\n");
                prefix.append("#define " + ((TextureWrapper) attribute).alias + "TexCoord" + ((TextureAttribute) attribute).uvIndex + "\n");
            }
            // The alpha mask uses a fixed flag name with its own coordinate index, so uvIndex 0
            // gives alphaMaskTexCoord0.
            if (type == TextureWrapper.alphaMaskKey) {
                prefix.append("#define alphaMaskFlag\n");
                prefix.append("#define alphaMaskTexCoord" + ((TextureWrapper) attribute).uvIndex + "\n");
            }
            // Each color attribute type maps to one flag; a material with diffuse and specular
            // colors gets both diffuseColorFlag and specularColorFlag.
            if (type == ColorAttribute.Diffuse) {
                prefix.append("#define diffuseColorFlag\n");
            }
            if (type == ColorAttribute.Specular) {
                prefix.append("#define specularColorFlag\n");
            }
            if (type == ColorAttribute.Emissive) {
                prefix.append("#define emissiveColorFlag\n");
            }
            if (type == ColorAttribute.Reflection) {
                prefix.append("#define reflectionColorFlag\n");
            }

            // An attribute has a single type, so each attribute can add at most one of these two
            // flags.
            if (type == (FloatAttribute.Shininess)) {
                prefix.append("#define shininessFlag\n");
            } else if (type == FloatAttribute.AlphaTest) {
                prefix.append("#define alphaTestFlag\n");
            }
        }
        return super.buildShaderPrefix(renderable, shaderSource) + prefix.toString();

    }

    /**
     * Created in setup, so it is null until then; keeps the reference to this shader that was used
     * for the registrations.
     */
    public ShaderReference rules;
}
