/*
 * Turns a content descriptor into an output object in two steps: a subclass's parse builds an
 * intermediate value, then the shared converter turns that value into the result using a texture
 * provider.
 */
package gltf.loader;

import model.params.Factory;
import app.assets.descriptors.ContentDescriptor;
import graphics.texture.TextureProvider;

public abstract class AbstractModelLoader<DataInput, DataCommon, DataOutput, P extends Factory<DataOutput>> {

	public final ModelConverter<DataCommon, ? extends DataOutput> converter;

	public AbstractModelLoader (final ModelConverter<DataCommon, ? extends DataOutput> converter) {
		this.converter = converter;
	}

	public DataOutput load (final ContentDescriptor<DataInput> input, final TextureProvider textureProvider) {
		final DataCommon parsed = parse(input);
		// A null parse result skips conversion, and load then returns null.
		return parsed == null ? null : converter.load(parsed, textureProvider);
	}

	public abstract DataCommon parse (final ContentDescriptor<DataInput> input);

}
