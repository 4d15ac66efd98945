/*
 * Handles the INN_material_atlas_V1 extension. On a material it turns the atlasTexture entry into
 * an atlas texture attribute plus a material count attribute, and on a sampler it forces mirrored
 * repeat wrapping. Transforms are left untouched.
 */
package gltf.loader.extension;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;
import app.gltf.material.MaterialParser;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.data.texture.TextureDescriptor2;
import graphics.texture.Texture2.TextureWrap;

public class AtlasMaterialExtension implements ExtensionHandler {

	@Override
	public void loadTextures(final JsonValue pbrInfo, final InnerArray<TextureDescriptor2> textures, final MaterialParser parser, final Material2 material) {
		// Each level (extensions, the named entry and atlasTexture) may be absent, and the
		// material is then left unchanged.
		final JsonValue extensions = pbrInfo.get("extensions");
		if (extensions != null) {
			final JsonValue textureMaterialAtlas = extensions.get(getExtensionName());
			if (textureMaterialAtlas != null) {
				final JsonValue atlasDescription = textureMaterialAtlas.get("atlasTexture");
				if (atlasDescription != null) {
					material.attributes.put(
							AttributeType.ATLAS_TEXTURE_USAGE,
							new Material2.TextureAttribute2(parser.parseTexture(atlasDescription, textures)));
					// nbMaterial has no default here; libGDX's getInt(name) throws when the member
					// is missing.
					material.attributes.put(AttributeType.NB_ATLAS_TEXTURE_USAGE, new Material2.IntAttribute2(atlasDescription.getInt("nbMaterial")));
				}
			}
		}
	}

	@Override
	public void applyTransform(final JsonValue json, final TextureDescriptor2 texture) { }

	/**
	 * Forces mirrored repeat on both axes when the texture carries the atlas extension; any other
	 * texture keeps its sampler's wrap.
	 */
	@Override
	public void applySampler(final JsonValue json, final TextureDescriptor2 texture) {
		final JsonValue extensions = json.get("extensions");
		if (extensions != null && extensions.get(getExtensionName()) != null) {
			texture.vWrap = texture.uWrap = TextureWrap.MIRRORED_REPEAT;
		}
	}

	@Override
	public String getExtensionName() {
		// This name is the key looked up inside each extensions object.
		return "INN_material_atlas_V1";
	}

}
