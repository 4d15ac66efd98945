/*
 * Handles the INN_falloff extension on materials. When the material's extensions hold an
 * INN_falloff entry with a falloffTexture, the parsed texture is stored as the material's falloff
 * texture attribute. Transform and sampler callbacks do nothing.
 */
package gltf.loader.extension;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;
import app.gltf.material.MaterialParser;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.texture.TextureDescriptor2;

public class FalloffExtension implements ExtensionHandler {

	@Override
	public void loadTextures(final JsonValue pbrInfo, final InnerArray<TextureDescriptor2> textures, final MaterialParser parser, final Material2 material) {
		final JsonValue extensions = pbrInfo.get("extensions");
		if (extensions != null) {
			final JsonValue textureMaterialAtlas = extensions.get(getExtensionName());
			if (textureMaterialAtlas != null) {
				// Any absent level (extensions, the INN_falloff entry or falloffTexture) leaves
				// the material without the attribute; no other member is read.
				final JsonValue falloffTextureJson = textureMaterialAtlas.get("falloffTexture");
				if (falloffTextureJson != null) {
					material.attributes.put(AttributeType.FALLOFF_TEXTURE_USAGE, new Material2.TextureAttribute2(parser.parseTexture(falloffTextureJson, textures)));
				}
			}
		}
	}

	@Override
	public void applyTransform(final JsonValue json, final TextureDescriptor2 texture) {
	}

	@Override
	public void applySampler(final JsonValue json, final TextureDescriptor2 texture) {
	}

	@Override
	public String getExtensionName() {
		return "INN_falloff";
	}

}
