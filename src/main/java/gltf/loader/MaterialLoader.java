/*
 * Builds a texture descriptor from the Handle stored as the descriptor's source, copying path, id
 * and internal flag. When the handle is marked embedded, it also copies the embedded bytes, format
 * and byte range.
 */
package gltf.loader;

import model.data.texture.EmbeddedTextureInfo;
import model.data.texture.TextureDescriptor2;
import model.params.Handle;
import java.io.ByteArrayInputStream;
import app.assets.descriptors.ContentDescriptor;

public class MaterialLoader extends AbstractModelLoader {

	public MaterialLoader(final ModelConverter converter) {
		super(converter);
	}

	@Override
	public Object parse(final ContentDescriptor input) {
		final Handle handle = (Handle) input.source;

		final TextureDescriptor2 texture = handle.embedded ? new EmbeddedTextureInfo() : new TextureDescriptor2();
		texture.path = input.path;
		texture.textureId = handle.textureId;
		texture.internal = handle.internal;

		if (handle.embedded) {
			// The cast matches the subtype chosen above under the same embedded flag.
			final EmbeddedTextureInfo etexture = (EmbeddedTextureInfo) texture;
			etexture.data = handle.data;
			// TextureLoader reads the image through the stream.
			if (handle.data != null) etexture.stream = new ByteArrayInputStream(handle.data);
			etexture.format = handle.format;
			etexture.byteOffset = handle.byteOffset;
			// Offset and length are copied as given; only the stream is skipped when data is null.
			etexture.byteLength = handle.byteLength;
		}
		return texture;
	}

}
