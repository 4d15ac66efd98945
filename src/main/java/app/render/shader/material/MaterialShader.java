/*
 * Builds, selects and draws the GLSL programs used for scene materials. setup saves an attribute
 * mask, caches the UV index of each enabled TextureWrapper texture, and registers the alpha-test,
 * opacity and tone uniforms. canRender rebuilds the mask from a renderable's environment and
 * material and checks it against the saved mask, the UV cache, the editor quality and the HBM
 * flag. init adds the static reflectionAttribute to the material only while the program is
 * initialised. render turns the combined attributes into blending, culling, depth and stencil
 * state, then hands off to the parent.
 */
package app.render.shader.material;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.StringBuilder;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.material.attributes.FloatWrapper;
import app.material.attributes.TextureWrapper;
import app.render.scene.SceneModelRenderer;
import app.render.shader.filter.ShaderProgramSource;
import app.render.shader.filter.UniformKey;
import app.render.shader.filter.UniformSetter;
import app.render.shader3.ConfigurableShader;
import app.render.shader4.SceneShaderPass;
import app.ui.editor.EditorScene;
import gfx.attribute.ShadeVersionAttribute;
import gfx.math.vector3.Vector32;

import java.util.HashMap;

public class MaterialShader extends ConfigurableShader {
	/**
	 * Default RGB luminosity for shade version 30 or higher; the u_luminosity setter adds the AR
	 * scroll offset to each channel.
	 */
	public static final Vector32 defaultLuminosity = new Vector32(0.25f, 0.25f, 0.25f);
	/**
	 * Cull-face and depth-test bits are ORed into both the mask saved in setup and the one rebuilt
	 * in canRender, so those two attributes never decide whether a shader matches.
	 */
	public static final long baseMask = IntAttribute.CullFace | DepthTestAttribute.Type;

	/**
	 * Mask captured in setup; canRender accepts a renderable only when its rebuilt mask equals
	 * this value exactly.
	 */
	public long mask;
	public int opacityLocation;
	public int alphaTestLocation;
	/**
	 * Maps each enabled texture's attribute type to its UV index as seen in setup; later
	 * renderables must use the same UV index for each texture to reuse this shader.
	 */
	public HashMap<Long, Integer> uvIndexByType;
	public boolean hbmModel;
	public final EditorScene.Quality quality;

	/**
	 * Static, so one value is shared by every instance: when set, it stands in for the reflection
	 * texture of any material that lacks one, both in init and in render.
	 */
	public static TextureWrapper reflectionAttribute;

	public MaterialShader(Renderable renderable, ShaderProgramSource shaderSource) {
		super(renderable, shaderSource);
		ShaderProgram.pedantic = false;
		this.quality = shaderSource.factory;
	}

	@Override
	public void begin(Camera camera, RenderContext context) {
		super.begin(camera, context);
	}

	@Override
	public String buildShaderPrefix(Renderable renderable, ShaderProgramSource shaderSource) {
		StringBuilder prefix = new StringBuilder("");
		SceneShaderPass.StencilSetting info = ((SceneModelRenderer.RenderEntry) renderable.userData).type;
		// add reflexion from diffuse cube map
		if (reflectionAttribute != null && !renderable.material.has(TextureAttribute.Reflection))
			prefix.append("#define reflectionEnvMapFlag\n");

		// add UV rotation
		if (renderable.material.has(FloatWrapper.textureRotationKey))
			prefix.append("#define textureRotationFlag\n");

		// The HBM define follows the entry's stencil setting; canRender compares the same flag
		// with hbmModel, so programs built with and without the define are kept apart.
		if (info != null && info.enabled)
			prefix.append("#define HBMModelFlag\n");

		// Own defines come before those from the parent prefix.
		prefix.append(super.buildShaderPrefix(renderable, shaderSource));
		return prefix.toString();
	}

	@Override
	public boolean canRender(Renderable renderable) {
		SceneShaderPass.StencilSetting info = ((SceneModelRenderer.RenderEntry) renderable.userData).type;
		long attributesMask = 0;
		if (renderable.environment != null)
			attributesMask |= renderable.environment.getMask();

		if (renderable.material != null) {
			for (Attribute attribute : renderable.material) {
				// Exact class match, so a subclass of TextureWrapper takes the plain branch and is
				// only ORed into the mask.
				if (attribute.getClass() == TextureWrapper.class) {
					TextureWrapper texture = (TextureWrapper) attribute;
					// A disabled texture still adds its type bit but skips the UV check, matching
					// setup, which leaves disabled textures out of uvIndexByType.
					if (!texture.enabled) {
						attributesMask |= attribute.type;
						continue;
					}

					Integer lastUv = uvIndexByType.get(attribute.type);
					if (lastUv != null && lastUv == texture.uvIndex) {
						attributesMask |= attribute.type;
					} else {
						// Example: the cache maps type T to UV 0 and the material has T on UV 1,
						// so the mask drops to 0 and the comparison below can only match a shader
						// whose mask is baseMask alone.
						attributesMask = 0;
						break;
					}
				} else {
					attributesMask |= attribute.type;
				}
			}
		}
		// All of these must hold: the parent accepts, the masks agree, the editor quality equals
		// the one fixed at construction, the HBM flag matches, and the material id is not
		// "Material__Shadow".
		boolean renderSomething = super.canRender(renderable) && mask == (attributesMask | baseMask)
			&& EditorScene.getInstance().quality == quality && info.enabled == hbmModel && !renderable.material.id.equals("Material__Shadow");
		return renderSomething;
	}

	@Override
	public void setup(Renderable renderable, ShaderProgramSource shaderSource, ShaderProgram program) {
		// Attributes are gathered before super.setup runs, and mask is then baseMask ORed with
		// their mask.
		Attributes attributes = collectAttributes(renderable);
		super.setup(renderable, shaderSource, program);

		mask = baseMask | attributes.getMask();

		// Create uv indexes cache for current material textures
		HashMap<Long, Integer> uvTypes = new HashMap<>();
		if (renderable.material != null) {
			for (Attribute attribute : renderable.material) {
				if (attribute.getClass() != TextureWrapper.class)
					continue;

				TextureWrapper texture = (TextureWrapper) attribute;
				if (!texture.enabled)
					continue;
				uvTypes.put(texture.type, texture.uvIndex);
			}
		}
		uvIndexByType = uvTypes;

		alphaTestLocation = register(new UniformKey("u_alphaTest"));
		// Keyed to BlendingAttribute.Type; render writes it through opacityLocation whenever a
		// blending attribute is present.
		opacityLocation = register(new UniformKey("u_opacity", BlendingAttribute.Type));

		register(new UniformKey("u_luminosity"), new UniformSetter() {
			@Override
			public void apply(InnerBaseShader shader, int location, Renderable renderable, Attributes attributes) {
				// Outside AR mode scroll is 0. In AR mode with scrollOffset 0.1 and shade version
				// 30 or higher, each channel is 0.25 + 0.1 = 0.35.
				float scroll = EditorScene.getInstance().arMode ? EditorScene.getInstance().scrollOffset : 0;
				if (attributes.has(ShadeVersionAttribute.SHADE_VERSION)
						&& ((IntAttribute) attributes.get(ShadeVersionAttribute.SHADE_VERSION)).value >= 30) {
					shader.set(location, defaultLuminosity.x + scroll, defaultLuminosity.y + scroll, defaultLuminosity.z + scroll);
				} else {
					Vector32 tint = EditorScene.getTint();
					shader.set(location, tint.x + scroll, tint.y + scroll, tint.z + scroll);
				}
			}
		});
		register(new UniformKey("u_contrast"), new UniformSetter() {
			@Override
			public void apply(InnerBaseShader shader, int location, Renderable renderable, Attributes attributes) {
				// Shade version 30 or higher fixes contrast at 1.35; older versions take the
				// editor scene's minScale. The saturation setter below does the same with
				// maxScale.
				if (attributes.has(ShadeVersionAttribute.SHADE_VERSION)
					&& ((IntAttribute) attributes.get(ShadeVersionAttribute.SHADE_VERSION)).value >= 30) {
					shader.set(location, 1.35f);
				}
				else {
					shader.set(location, EditorScene.getInstance().minScale);
				}
			}
		});
		register(new UniformKey("u_saturation"), new UniformSetter() {
			@Override
			public void apply(InnerBaseShader shader, int location, Renderable renderable, Attributes attributes) {
				if (attributes.has(ShadeVersionAttribute.SHADE_VERSION)
					&& ((IntAttribute) attributes.get(ShadeVersionAttribute.SHADE_VERSION)).value >= 30) {
					shader.set(location, 1.35f);
				}
				else {
					shader.set(location, EditorScene.getInstance().maxScale);
				}
			}
		});
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void end() {
		super.end();
	}

	@Override
	public void init(ShaderProgram program, Renderable renderable) {
		SceneModelRenderer.RenderEntry info = (SceneModelRenderer.RenderEntry) renderable.userData;
		if (info != null) {
			// Taken from the renderable passed to init and later compared in canRender; without
			// userData the field keeps its previous value.
			hbmModel = info.type.enabled;
		}
		// The shared reflection texture is added only for the super.init call.
		if (reflectionAttribute != null && !renderable.material.has(TextureAttribute.Reflection))
			renderable.material.set(reflectionAttribute);
		super.init(program, renderable);
		// It is removed only if the material still holds that same instance, so a material's own
		// reflection texture is left in place.
		if (reflectionAttribute != null && renderable.material.get(TextureAttribute.Reflection) == reflectionAttribute)
			renderable.material.remove(TextureAttribute.Reflection);
	}

	@Override
	public void render(Renderable renderable, Attributes combinedAttributes) {
		// Renderables without userData are skipped entirely, including super.render.
		if (renderable.userData != null) {
			float scroll = EditorScene.getInstance().arMode ? EditorScene.getInstance().scrollOffset : 0;
			SceneShaderPass.StencilSetting info = ((SceneModelRenderer.RenderEntry) renderable.userData).type;
			if (info.opacity > 0) {
				Gdx.gl.glLineWidth(info.opacity);
			}

			if (!combinedAttributes.has(BlendingAttribute.Type))
				context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			// These defaults hold when no matching attribute is present; only the default cull
			// value 1029 is swapped for 1028 on mirrored transforms.
			int cullFace = 1029, depthFunc = 515;
			float depthRangeNear = 0f, depthRangeFar = 1f;
			boolean depthMask = true;

			for (Attribute attribute : combinedAttributes) {
				final long t = attribute.type;
				if (BlendingAttribute.is(t)) {
					context.setBlending(true, ((BlendingAttribute) attribute).sourceFunction,
							((BlendingAttribute) attribute).destFunction);
					set(opacityLocation, ((BlendingAttribute) attribute).opacity);
					// Blended draws write depth only when alpha test is present; a
					// DepthTestAttribute met later in the loop overwrites depthMask, so the result
					// depends on iteration order.
					depthMask = combinedAttributes.has(FloatAttribute.AlphaTest);
				} else if ((t & IntAttribute.CullFace) == IntAttribute.CullFace)
					cullFace = ((IntAttribute) attribute).value;
				else if ((t & FloatAttribute.AlphaTest) == FloatAttribute.AlphaTest)
					set(alphaTestLocation, ((FloatAttribute) attribute).value);
				else if ((t & DepthTestAttribute.Type) == DepthTestAttribute.Type) {
					DepthTestAttribute dta = (DepthTestAttribute) attribute;
					depthFunc = dta.depthFunc;
					depthRangeNear = dta.depthRangeNear;
					depthRangeFar = dta.depthRangeFar;
					depthMask = dta.depthMask;
				}
			}
			// Mirrored transforms invert the winding, so cull the front face instead
			if (cullFace == 1029 && renderable.worldTransform.det3x3() < 0) {
				cullFace = 1028;
			}
			// A cull value of 0 tells the shader the material is double-sided.
			program.setUniformf("u_isDoubleSided", cullFace == 0 ? 1.f : 0.f);
			context.setCullFace(cullFace);
			context.setDepthTest(depthFunc, depthRangeNear, depthRangeFar);
			context.setDepthMask(depthMask);

			// This changes the caller's combinedAttributes, and the reflection attribute remains
			// there after the draw.
			if (reflectionAttribute != null && !combinedAttributes.has(TextureAttribute.Reflection))
				combinedAttributes.set(reflectionAttribute);
			// With GL_EQUAL a fragment passes only where (stencil & stateMask) equals (featureMask
			// & stateMask).
			Gdx.gl.glStencilFunc(GL20.GL_EQUAL, info.featureMask, info.stateMask);
			super.render(renderable, combinedAttributes);
		}
	}
}
