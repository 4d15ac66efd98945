/*
 * Registers the KHR_draco_mesh_compression name as a handled extension while leaving materials,
 * textures, transforms and samplers unchanged; every callback is empty.
 */
package gltf.loader.extension;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;
import app.gltf.material.MaterialParser;
import model.data.material.Material2;
import model.data.texture.TextureDescriptor2;

public class DracoMeshExtension implements ExtensionHandler {

	@Override
	public void loadTextures(final JsonValue pbrInfo, final InnerArray<TextureDescriptor2> textures, final MaterialParser parser, final Material2 material) {
	}

	@Override
	public void applyTransform(final JsonValue json, final TextureDescriptor2 texture) { }

	@Override
	public void applySampler(final JsonValue json, final TextureDescriptor2 texture) { }

	@Override
	public String getExtensionName() {
		// Returning this name is the only effect of this handler.
		return "KHR_draco_mesh_compression";
	}

}
