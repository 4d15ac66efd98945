/*
 * Material shader variant for renderables whose material carries the Lambert shade type. A nested
 * factory builds it for a provider through the ShaderFactory interface. canRender filters by shade
 * type before the base check. buildShaderPrefix appends #define lines from vertex attributes and
 * from what collectAttributes gathers to the base prefix, and setup binds uniforms through a
 * UniformBinder after the base setup.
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

import app.material.attributes.FloatWrapper;
import app.material.attributes.TextureWrapper;
import app.render.attribute.ShadeTypeAttribute;
import app.render.shader3.DefaultShaderSources;
import app.render.shader.filter.ShaderProgramSource;
import app.render.shader.bindings.UniformBinder;

public class LambertShaderVariant extends MaterialShader {

    public static class LambertShaderVariantFactory implements MaterialShaderProvider.ShaderFactory {

        @Override
        public MaterialShader create(final Renderable renderable, final ShaderProgramSource shaderSource) {
            return new LambertShaderVariant(renderable, shaderSource);
        }
    }

    public LambertShaderVariant(Renderable renderable, ShaderProgramSource shaderSource) {
        super(renderable, shaderSource);
    }

    @Override
    public void setup(final Renderable renderable, final ShaderProgramSource shaderSource, final ShaderProgram program) {
        // Base setup runs first, then the binder is created for this shader and registers all its
        // uniforms, so lambertRules stays null until setup has been called.
        super.setup(renderable, shaderSource, program);
        lambertRules = new UniformBinder(this);
        lambertRules.registerAll();
    }

    @Override
    public boolean canRender(Renderable renderable) {
        // Requires a non-null material; a missing shade type attribute rejects the renderable, so
        // only explicitly Lambert materials reach the base check.
        ShadeTypeAttribute shaderTypeValue = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.TYPE);
        if (shaderTypeValue == null || shaderTypeValue.shadeType != ShadeTypeAttribute.DefaultKind.LAMBERT) return false;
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
            // Lighting defines need normal or tangent/binormal data as hasFlag tests it, plus an
            // environment; all light counts are written as zero whatever the environment holds,
            // leaving only the ambient cubemap and optional fog.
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

            // Every texture attribute must be a TextureWrapper or the cast throws; an alias such
            // as diffuseTexture with uvIndex 0 yields diffuseTextureFlag and
            // diffuseTextureTexCoord0.
            if (TextureAttribute.is(type)) {
                prefix.append("#define " + ((TextureWrapper) attribute).alias + "Flag\n");
                prefix.append("#define " + ((TextureWrapper) attribute).alias + "TexCoord" + ((TextureAttribute) attribute).uvIndex + "\n");
            }
            // The alpha mask gets a fixed flag name plus a define carrying its own texture
            // coordinate index.
            if (type == TextureWrapper.alphaMaskKey) {
                prefix.append("#define alphaMaskFlag\n");
                prefix.append("#define alphaMaskTexCoord" + ((TextureWrapper) attribute).uvIndex + "\n");
            }
            if (type == ColorAttribute.Diffuse) prefix.append("#define diffuseColorFlag\n");

            if (type == ColorAttribute.Emissive) prefix.append("#define emissiveColorFlag\n");

            // Among float-style attributes only alpha test and the diffuse coefficient produce
            // flags here; specular, reflection and shininess are never emitted by this variant.
            if (type == FloatAttribute.AlphaTest) {
                prefix.append("#define alphaTestFlag\n");
            }
            if (type == FloatWrapper.diffuseCoeffKey) {
                prefix.append("#define diffuseCoeffFlag\n");
            }
        }
        return super.buildShaderPrefix(renderable, shaderSource) + prefix.toString();

    }

    /**
     * Assigned only in setup; holds the binder that registered this variant's uniforms.
     */
    public UniformBinder lambertRules;
}
