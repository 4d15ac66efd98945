/*
 * Builds and feeds a physically based shading shader for renderables whose material is marked PBR.
 * buildShaderPrefix turns the material's attributes into GLSL #define lines and counts its
 * textures. setup registers the image-based-lighting uniforms, and registers the LUT texture only
 * under the same texture-budget test the prefix used. render then pushes the point and directional
 * lights of the renderable's SceneModelInstance. Every renderable it handles must carry a
 * RenderEntry as userData, because all per-object uniforms are read through its handle.
 */
package app.render.shader.material;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.StringBuilder;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.material.attributes.FloatWrapper;
import app.material.attributes.TextureWrapper;
import scene.model.instance.SceneModelInstance;
import app.render.attribute.ShadeTypeAttribute;
import app.render.scene.SceneModelRenderer.RenderEntry;
import app.render.shader.bindings.PbrUniformBinder;
import app.render.shader.filter.ShaderProgramSource;
import app.render.shader.filter.UniformKey;
import app.render.shader.filter.UniformSetter;
import app.render.shader3.DefaultShaderSources;
import gfx.attribute.ShadeVersionAttribute;
import app.render.light.LightSource.Directional;
import app.render.light.LightSource.Point2;

import java.nio.IntBuffer;

public class PbrShader extends MaterialShader {

	/**
	 * Plugged into MaterialShaderProvider so that it can build a PbrShader for a given renderable
	 * and program source.
	 */
	public static class PbrShaderFactory implements MaterialShaderProvider.ShaderFactory {
		@Override
		public MaterialShader create (final Renderable renderable, final ShaderProgramSource filter) {
			return new PbrShader(renderable, filter);
		}
	}

	/**
	 * Binder created in setup; its registerAll adds the standard PBR uniforms before this class
	 * adds its own.
	 */
	public PbrUniformBinder iblSetup;
	public static final UniformKey LUT_TEXTURE = new UniformKey("u_iblLight.lutTexture");
	/**
	 * Largest number of texture units the fragment stage may use at once. It is queried once when
	 * the class loads.
	 */
	static public final int MAX_TEXTURE_UNITS;

	/**
	 * Number of texture attributes seen by buildShaderPrefix. setup reads it again to decide
	 * whether the LUT uniform is registered.
	 */
	public int textureCount = 0;

	/**
	 * Shading version this instance was built for. canRender compares it, so each version gets its
	 * own compiled shader.
	 */
	final public int shaderVersion;

	static {
		// Gdx.gl must already be initialised when this class is first loaded, or this query fails
		// during static initialisation. Only the first int of the buffer is read.
		final IntBuffer buf = BufferUtils.newIntBuffer(16);
		Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_IMAGE_UNITS, buf);
		MAX_TEXTURE_UNITS = buf.get(0);
	}

	public PbrShader (final Renderable renderable, final ShaderProgramSource filter) {
		super(renderable, filter);
		final ShadeVersionAttribute buff = (ShadeVersionAttribute) renderable.material.get(ShadeVersionAttribute.SHADE_VERSION);
		// A material with no version attribute counts as version 0.
		this.shaderVersion = buff != null ? buff.value : 0;
	}

	/** Create the prefix which is added before each shader. */

	@Override

	public String buildShaderPrefix (final Renderable renderable, final ShaderProgramSource f) {

		final Attributes atrs = this.collectAttributes(renderable);
		final StringBuilder pref = new StringBuilder("");
		// Bit mask of the mesh's vertex attribute usages, tested below for normals and tangents.
		final long vAtributes = renderable.meshPart.mesh.getVertexAttributes().getMask();

		for (final Attribute atribut : atrs) {

			if (TextureAttribute.is(atribut.type)) {
				this.textureCount++;
			}
		}

		// Exact class match, so a subclass of DefaultShaderSources does not get the lighting
		// defines.
		if (f.getClass() == DefaultShaderSources.class) {
			final DefaultShaderSources d = (DefaultShaderSources) f;

			// Lighting needs normals (or tangent and binormal) plus an environment. The light
			// counts are fixed at 0 because render sends lights through its own u_ponctualLight
			// and u_directionalLight uniforms instead.
			if ((this.hasFlag(vAtributes, Usage.Normal) || this.hasFlag(vAtributes, Usage.Tangent | Usage.BiNormal)) && renderable.environment != null) {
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

		// The LUT texture is only used when enough texture units are left for it
		if (PbrShader.MAX_TEXTURE_UNITS > 8 || this.textureCount <= 4) {
			// For example, with 8 units available and 5 textures, neither test holds and the LUT
			// is left out. With 16 units, the LUT is always defined.
			pref.append("#define useLutTexture\n");
		}

		// puis on ajoute en fonction de l'attribut les codes dus.
		for (final Attribute attribute : atrs) {

			if (attribute.type == ShadeVersionAttribute.SHADE_VERSION) {
				final ShadeVersionAttribute sw = (ShadeVersionAttribute) attribute;
				// The version defines add up, so a value of 21 emits both SHADER_VERSION_10 and
				// SHADER_VERSION_21.
				if (sw.value >= 10) {
					pref.append("#define SHADER_VERSION_10\n");
				}
				if (sw.value >= 21) {
					pref.append("#define SHADER_VERSION_21\n");
				}
			}

			if (attribute.type == BlendingAttribute.Type) {
				pref.append("#define blendedFlag\n");
			}

			if (TextureAttribute.is(attribute.type)) {
				// Every texture attribute is cast to TextureWrapper. An alias x with uvIndex 1
				// yields xFlag and xTexCoord1.
				pref.append("#define ").append(((TextureWrapper) attribute).alias).append("Flag\n");
				pref.append("#define ").append(((TextureWrapper) attribute).alias).append("TexCoord")
						.append(String.valueOf(((TextureAttribute) attribute).uvIndex)).append("\n");

			}

			if (attribute.type == ColorAttribute.Diffuse) {
				pref.append("#define diffuseColorFlag\n");
			}

			if (attribute.type == ColorAttribute.Emissive) {
				pref.append("#define emissiveColorFlag\n");
			}

			// Roughness and metallic use project keys from FloatWrapper and are compared by type
			// identity, like the library keys.
			if (attribute.type == FloatWrapper.roughnessKey) {
				pref.append("#define roughnessFlag\n");
			}
			if (attribute.type == FloatWrapper.metallicKey) {
				pref.append("#define metallicFlag\n");
			}

			if (attribute.type == FloatAttribute.AlphaTest) {
				pref.append("#define alphaTestFlag\n");
			}
		
		}
		// The base prefix comes first, and the PBR defines are appended after it.
		return super.buildShaderPrefix(renderable, f) + pref;
	}

	@Override
	public boolean canRender (final Renderable renderable) {
		final ShadeTypeAttribute t = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.TYPE);
		final IntAttribute buff = (IntAttribute) renderable.material.get(ShadeVersionAttribute.SHADE_VERSION);
		final int shader = buff != null ? buff.value : 0;
		// The version test keeps a shader compiled for one version, for example 0, from being
		// reused for a material at 21.
		return t != null && t.shadeType == ShadeTypeAttribute.DefaultKind.PBR && shader == this.shaderVersion && super.canRender(renderable);
	}

	@Override
	public void setup (final Renderable renderable , final ShaderProgramSource filter, final ShaderProgram shaderProgram) {
		super.setup(renderable, filter, shaderProgram);
		// Created after super.setup so the binder registers its uniforms on an initialised shader.
		this.iblSetup = new PbrUniformBinder(this);
		this.iblSetup.registerAll();

		for (int i = 0 ; i < 3 ; i ++) {
			// The loop index is copied into a final local so that each anonymous setter keeps its
			// own slot, 0 to 2.
			final int coefficient = i;
			this.register(new UniformKey("u_iblLight.diffuseSH["+i+"]"), new UniformSetter() {
				@Override
				public void apply (final InnerBaseShader shader, final int inputID, final Renderable renderable,
						final Attributes combinedAttributes) {
					final RenderEntry entry = (RenderEntry)renderable.userData;
					final SceneModelInstance lighting = entry.handle;
					// Spherical-harmonic coefficient i is taken from entry i of the instance's
					// transforms list.
					shader.set(inputID, lighting.transforms.get(coefficient));
				}
			});
		}

		// Same test as in buildShaderPrefix, so the uniform exists exactly when useLutTexture was
		// defined.
		if (PbrShader.MAX_TEXTURE_UNITS > 8 || this.textureCount <= 4) {
			this.register(PbrShader.LUT_TEXTURE, new UniformSetter() {
				@Override
				public void apply (final InnerBaseShader shader, final int inputID, final Renderable renderable,
						final Attributes combinedAttributes) {
					final SceneModelInstance ins = ((RenderEntry)renderable.userData).handle;
					// The texture binder returns the unit it bound the descriptor to, and that
					// unit is what the sampler uniform receives.
					shader.set(inputID, shader.context.textureBinder.bind(ins.skeleton.descriptor));
				}
			});
		}

		// Each of the three environment slots registers three uniforms: the cubemap, its offset
		// (taken from lodBias) and its coefficient (taken from anisotropy).
		for (int i = 0 ; i < 3 ; i ++) {
			final int envSlot = i;
			this.register(new UniformKey("u_iblLight.envTexture["+i+"]"), new UniformSetter() {
				@Override
				public void apply (final InnerBaseShader shader, final int inputID, final Renderable renderable,
						final Attributes combinedAttributes) {
					final SceneModelInstance ins = ((RenderEntry)renderable.userData).handle;
					final TextureDescriptor<Cubemap> cd = ins.getRenderable(envSlot).descriptor;
					shader.set(inputID, shader.context.textureBinder.bind(cd));
				}
			});
			this.register(new UniformKey("u_iblLight.envOffsets["+i+"]"), new UniformSetter() {
				@Override
				public void apply (final InnerBaseShader shader, final int inputID, final Renderable renderable,
						final Attributes combinedAttributes) {
					final SceneModelInstance ins = ((RenderEntry)renderable.userData).handle;
					shader.set(inputID, ins.getRenderable(envSlot).lodBias);
				}
			});
			this.register(new UniformKey("u_iblLight.envCoeffs["+i+"]"), new UniformSetter() {
				@Override
				public void apply (final InnerBaseShader shader, final int inputID, final Renderable renderable,
						final Attributes combinedAttributes) {
					final SceneModelInstance ins = ((RenderEntry)renderable.userData).handle;
					shader.set(inputID, ins.getRenderable(envSlot).anisotropy);
				}
			});
		}
	}

	@Override
	public void render (final Renderable renderable , final Attributes combinedAttributes) {
		final SceneModelInstance lighting = ((RenderEntry)renderable.userData).handle;

		// Lights are pushed on every render, because each renderable can carry its own
		// lighting environment.
		this.program.setUniformi("u_nbPonctualLight", lighting.materials.size);

		for (int i = 0 ; i < lighting.materials.size; i++) {

			// Every entry of the point lights must be a Point2. An empty list only sends a
			// count of 0.
			final Point2 light = (Point2) lighting.materials.get(i);
			// Only the RGB channels are sent; the alpha of the light color is ignored.
			this.program.setUniformf("u_ponctualLight[" + i + "].color", light.color.red,light.color.green,light.color.blue);
			this.program.setUniformf("u_ponctualLight[" + i + "].position", light.position.x,light.position.y,light.position.z);
			// GLSL gets the boolean as a float, 1 or 0.
			this.program.setUniformf("u_ponctualLight[" + i + "].followCamera", light.followCamera ? 1f : 0f);

		}

		// Directional lights are read from the instance's animations list, and its size becomes
		// the count uniform.
		this.program.setUniformi("u_nbDirectionalLight", lighting.animations.size);

		for (int i = 0 ; i < lighting.animations.size; i++) {

			// Every entry of the directional lights must be a Directional.
			final Directional light = (Directional) lighting.animations.get(i);
			this.program.setUniformf("u_directionalLight[" + i + "].color", light.color.red,light.color.green,light.color.blue);
			this.program.setUniformf("u_directionalLight[" + i + "].direction", light.direction.x,light.direction.y,light.direction.z);
			this.program.setUniformf("u_directionalLight[" + i + "].followCamera", light.followCamera ? 1f : 0f);

		}

		// Called after all light uniforms are written, so they are already set when the base class
		// renders.
		super.render(renderable, combinedAttributes);
	}
}
