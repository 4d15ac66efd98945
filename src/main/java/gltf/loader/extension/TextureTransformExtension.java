/*
 * Applies the KHR_texture_transform extension to a texture. Scale and offset arrays become the
 * texture's UV scale and offset, texCoord can replace its alias, and rotation is only reported.
 * Material and sampler callbacks do nothing.
 */
package gltf.loader.extension;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;
import app.gltf.material.MaterialParser;
import model.data.material.Material2;
import model.data.texture.TextureDescriptor2;
import shader.defaults.ShaderUtils;

public class TextureTransformExtension implements ExtensionHandler {

	@Override
	public void loadTextures(final JsonValue pbrInfo, final InnerArray<TextureDescriptor2> textures, final MaterialParser parser, final Material2 material) { }

	@Override
	public void applyTransform(final JsonValue json, final TextureDescriptor2 texture) {
		final JsonValue extensions = json.get("extensions");
		if (extensions != null) {
			final JsonValue transform = extensions.get(getExtensionName());
			if (transform != null) {
				ShaderUtils.log("WARNING : The usage of the Texture Transform extension overwrite the dpi extra");
				// Any transform entry resets dpi to 0, even one with no scale or offset.
				texture.dpi = 0;
				final JsonValue scaleJ = transform.get("scale");
				if (scaleJ != null) {
					// Element 0 is u and element 1 is v, so scale [2, 0.5] gives uvScale (2, 0.5);
					// an absent array keeps the current values.
					texture.uvScale.x = scaleJ.getFloat(0);
					texture.uvScale.y = scaleJ.getFloat(1);
				}
				final JsonValue offsetJ = transform.get("offset");
				if (offsetJ != null) {
					texture.uvOffset.x = offsetJ.getFloat(0);
					texture.uvOffset.y = offsetJ.getFloat(1);
				}
				final JsonValue rotationJ = transform.get("rotation");
				if (rotationJ != null) {
					ShaderUtils.log("WARNING : Texture rotation is not yet supported");
				}

				// Without texCoord the alias keeps its current value.
				texture.alias = transform.getInt("texCoord", texture.alias);
			}
		}
	}

	@Override
	public void applySampler(final JsonValue json, final TextureDescriptor2 texture) { }

	@Override
	public String getExtensionName() {
		return "KHR_texture_transform";
	}

}
