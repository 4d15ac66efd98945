/*
 * Material shader for VELVET materials. Its prefix adds, after the parent's, ambient-cubemap
 * lighting defines with zero directional, point and spot lights, plus one define per matching
 * attribute. canRender adds a shade-type check in front of the parent's checks, and setup binds
 * the default uniforms after the parent setup.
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

public class VelvetShader extends MaterialShader {

	public DefaultUniformBinder velvetPass;

	public VelvetShader(Renderable renderable, ShaderProgramSource shaderSource) {
		super(renderable, shaderSource);
	}

	@Override
	public String buildShaderPrefix(Renderable renderable, ShaderProgramSource shaderSource) {
		// One combined attribute set drives every per-attribute define below.
		Attributes combinedAttributes = collectAttributes(renderable);

		StringBuilder prefix = new StringBuilder("");

		// Vertex attribute bits of the mesh; they gate the lighting defines.
		long mask = renderable.meshPart.mesh.getVertexAttributes().getMask();

		if (shaderSource.getClass() == DefaultShaderSources.class) {
			DefaultShaderSources sources = (DefaultShaderSources) shaderSource;
			// Lighting is defined only when a normal or tangent/binormal check passes and an
			// environment exists. All three light counts are 0, so only the ambient cubemap lights
			// the surface.
			if (hasFlag(mask, Usage.Normal) || hasFlag(mask, Usage.Tangent | Usage.BiNormal)) {
				if (renderable.environment != null && shaderSource.getClass() == DefaultShaderSources.class) {
					prefix.append("#define lightingFlag\n");
					prefix.append("#define ambientCubemapFlag\n");
					prefix.append("#define numDirectionalLights ").append(0).append("\n");
					prefix.append("#define numPointLights ").append(0).append("\n");
					prefix.append("#define numSpotLights ").append(0).append("\n");
					if (combinedAttributes.has(ColorAttribute.Fog))
						prefix.append("#define fogFlag\n");
				}
			}
			Matrix4[] bones = renderable.bones;
		}

		// Each attribute is tested against every case, and equal types are compared exactly, so
		// one attribute can add several defines.
		for (Attribute attr : combinedAttributes) {
			if (attr.type == BlendingAttribute.Type)
				prefix.append("#define blendedFlag\n");
			if (TextureAttribute.is(attr.type)) {
				// Every texture attribute here is cast to TextureWrapper, which is required. With
				// an alias of detail on UV 1 this emits "#define detailFlag" and "#define
				// detailTexCoord1".
				prefix.append("#define ").append(((TextureWrapper)attr).alias).append("Flag\n");
				prefix.append("#define ").append(((TextureWrapper)attr).alias).append("TexCoord").append(((TextureAttribute)attr).uvIndex).append("\n");
			}
			if (attr.type == TextureWrapper.alphaMaskKey) {
				prefix.append("#define alphaMaskFlag\n");
				prefix.append("#define alphaMaskTexCoord").append(((TextureWrapper)attr).uvIndex).append("\n");
			}
			if (attr.type == ColorAttribute.Diffuse)
				prefix.append("#define diffuseColorFlag\n");
			if (attr.type == ColorAttribute.Specular)
				prefix.append("#define specularColorFlag\n");
			if (attr.type == ColorAttribute.Reflection)
				prefix.append("#define reflectionColorFlag\n");
			if (attr.type == ColorAttribute.Emissive)
				prefix.append("#define emissiveColorFlag\n");
			if (attr.type == FloatAttribute.AlphaTest)
				prefix.append("#define alphaTestFlag\n");
			if (attr.type == FloatAttribute.Shininess)
				prefix.append("#define shininessFlag\n");
			if (attr.type == FloatWrapper.diffuseCoeffKey)
				prefix.append("#define diffuseCoeffFlag\n");
			if (attr.type == FloatWrapper.specularCoeffKey)
				prefix.append("#define specularCoeffFlag\n");
		}

		// The parent's defines come first, unlike MaterialShader, which puts its own defines ahead
		// of its parent's.
		return super.buildShaderPrefix(renderable, shaderSource) + prefix.toString();
	}

	@Override
	public boolean canRender(Renderable renderable) {
		// Material must be non-null. Without a ShadeTypeAttribute attribute of kind VELVET the renderable
		// is refused before any parent check.
		ShadeTypeAttribute data = ((ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.TYPE));
		return data != null && data.shadeType == ShadeTypeAttribute.DefaultKind.VELVET && super.canRender(renderable);
	}

	@Override
	public void setup(Renderable renderable, ShaderProgramSource shaderSource, ShaderProgram program) {
		super.setup(renderable, shaderSource, program);

		// A new binder is made on each setup, after the parent has registered its uniforms.
		velvetPass = new DefaultUniformBinder(this);
		velvetPass.registerAll();
	}

	public static class VelvetShaderFactory implements MaterialShaderProvider.ShaderFactory {

		@Override
		public MaterialShader create(Renderable renderable, ShaderProgramSource shaderSource) {
			return new VelvetShader(renderable, shaderSource);
		}

	}

}
