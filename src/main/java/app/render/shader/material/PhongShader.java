/*
 * Builds the Phong shading variant for renderables whose material is marked PHONG.
 * buildShaderPrefix maps material attributes (textures, alpha mask, colors, shininess and
 * coefficient floats) to GLSL defines placed after the base prefix. setup hands uniform
 * registration to a DefaultUniformBinder. Unlike PbrShader, it has no version check and sets no
 * per-render light uniforms.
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
import app.render.shader.bindings.DefaultUniformBinder;
import app.render.shader.filter.ShaderProgramSource;
import app.render.shader3.DefaultShaderSources;

public class PhongShader extends MaterialShader {
	/**
	 * Lets MaterialShaderProvider create a PhongShader for a renderable.
	 */
	public static class PhongShaderFactory implements MaterialShaderProvider.ShaderFactory {
		@Override
		public MaterialShader create (final Renderable renderable, final ShaderProgramSource filter) {
			return new PhongShader(renderable, filter);
		}
	}

	/**
	 * Binder created in setup; it registers the standard Phong uniforms.
	 */
	public DefaultUniformBinder phongSetup;

	public PhongShader (final Renderable renderable, final ShaderProgramSource filter) {
		super(renderable, filter);
	}

	@Override
	public String buildShaderPrefix (final Renderable renderable, final ShaderProgramSource filter) {
		final Attributes atrs = this.collectAttributes(renderable);
		final StringBuilder pref = new StringBuilder("");

		final long vAtributes = renderable.meshPart.mesh.getVertexAttributes().getMask();

		// Lighting defines are emitted only for exactly DefaultShaderSources, not its subclasses.
		if (filter.getClass() == DefaultShaderSources.class) {
			final DefaultShaderSources d = (DefaultShaderSources) filter;

			// Needs normals (or tangent and binormal) and an environment. The light counts are
			// written as 0.
			if ((this.hasFlag(vAtributes, Usage.Normal) || this.hasFlag(vAtributes, Usage.Tangent | Usage.BiNormal)) && renderable.environment != null
					&& filter.getClass() == DefaultShaderSources.class) {
				pref.append("#define lightingFlag\n");
				pref.append("#define ambientCubemapFlag\n");
				pref.append("#define numDirectionalLights ").append(String.valueOf(0)).append("\n");
				pref.append("#define numPointLights ").append(String.valueOf(0)).append("\n");
				pref.append("#define numSpotLights ").append(String.valueOf(0)).append("\n");
				if (atrs.has(ColorAttribute.Fog)) {
					pref.append("#define fogFlag\n");
				}
			}
			final Matrix4[] bones = renderable.bones;
		}

		for (final Attribute attribute : atrs) {

			if (attribute.type == BlendingAttribute.Type) {
				pref.append("#define blendedFlag\n");
			}

			if (TextureAttribute.is(attribute.type)) {
				// Every texture attribute is cast to TextureWrapper. The alias plus uvIndex gives
				// the Flag and TexCoord defines.
				pref.append("#define ").append(((TextureWrapper) attribute).alias).append("Flag\n");
				pref.append("#define ").append(((TextureWrapper) attribute).alias).append("TexCoord")
						.append(String.valueOf(((TextureAttribute) attribute).uvIndex)).append("\n");
			}

			// The alpha mask gets its own flag and a coordinate define, so uvIndex 1 gives
			// alphaMaskTexCoord1.
			if (attribute.type == TextureWrapper.alphaMaskKey) {
				pref.append("#define alphaMaskFlag\n");
				pref.append("#define alphaMaskTexCoord").append(String.valueOf(((TextureWrapper) attribute).uvIndex)).append("\n");
			}

			if (attribute.type == ColorAttribute.Diffuse) {
				pref.append("#define diffuseColorFlag\n");
			}

			if (attribute.type == ColorAttribute.Specular) {
				pref.append("#define specularColorFlag\n");
			}

			if (attribute.type == ColorAttribute.Reflection) {
				pref.append("#define reflectionColorFlag\n");
			}

			if (attribute.type == ColorAttribute.Emissive) {
				pref.append("#define emissiveColorFlag\n");
			}

			if (attribute.type == FloatAttribute.AlphaTest) {
				pref.append("#define alphaTestFlag\n");
			}

			if (attribute.type == FloatAttribute.Shininess) {
				pref.append("#define shininessFlag\n");
			}

			// Diffuse and specular coefficients use project keys from FloatWrapper and are matched
			// by type identity.
			if (attribute.type == FloatWrapper.diffuseCoeffKey) {
				pref.append("#define diffuseCoeffFlag\n");
			}

			if (attribute.type == FloatWrapper.specularCoeffKey) {
				pref.append("#define specularCoeffFlag\n");
			}

		}

		// The base prefix comes first, and the Phong defines are appended after it.
		return super.buildShaderPrefix(renderable, filter) + pref.toString();
	}

	@Override
	public boolean canRender (final Renderable renderable) {
		final ShadeTypeAttribute t = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.TYPE);
		// Only the shade type is checked, so materials at any version share one Phong shader if
		// the base check agrees.
		return t != null && t.shadeType == ShadeTypeAttribute.DefaultKind.PHONG && super.canRender(renderable);
	}

	@Override
	public void setup (final Renderable renderable , final ShaderProgramSource filter, final ShaderProgram shaderProgram) {
		super.setup(renderable, filter, shaderProgram);
		// Created after super.setup so the binder registers on an initialised shader.
		this.phongSetup = new DefaultUniformBinder(this);
		this.phongSetup.registerAll();
	}
}
