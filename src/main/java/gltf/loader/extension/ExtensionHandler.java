package gltf.loader.extension;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;
import app.gltf.material.MaterialParser;
import model.data.material.Material2;
import model.data.texture.TextureDescriptor2;

/**
 * Every method is called for each registered extension; each implementation must check its own
 * extension name in the JSON and do nothing when it is absent.
 */
public interface ExtensionHandler {

	/**
	 * Load textures corresponding to the current extension.
	 *
	 * @param pbrInfo the JSON describing way to load the material
	 * @param textures the texture array used in the {@link Material2}
	 * @param parser the parser used to load the {@link Material2}
	 * @param material the material to modify
	 */
	public void loadTextures(final JsonValue pbrInfo, final InnerArray<TextureDescriptor2> textures, final MaterialParser parser, final Material2 material);

	/**
	 * Apply the data contained in a transform into a texture.
	 *
	 * @param json the transform
	 * @param texture the texture to modify
	 */
	public void applyTransform(final JsonValue json, final TextureDescriptor2 texture);

	/**
	 * Apply the data contained in a sampler into a texture.
	 *
	 * @param json the sampler
	 * @param texture the texture to modify
	 */
	public void applySampler(final JsonValue json, final TextureDescriptor2 texture);

	/**
	 * Returns the name of the {@link ExtensionHandler}.
	 */
	public String getExtensionName();

}
