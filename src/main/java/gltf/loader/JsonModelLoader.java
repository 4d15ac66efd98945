/*
 * Splits binary glTF content held in a ByteBuffer. readJson checks the magic word, skips the
 * version and reads the declared total length. It then walks the 8-byte chunk headers, parsing the
 * JSON chunk and storing the binary chunk's bytes on a BinaryParams source. Subclasses call
 * readJson from their parse.
 */
package gltf.loader;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import model.binary.BinaryParams;
import app.assets.descriptors.ContentDescriptor;

/**
 * Base of the loaders of binary glTF (.glb) content: readJson splits the container into its JSON
 * chunk, which it parses, and its binary chunk, which it hands to the BinaryParams source.
 */
public abstract class JsonModelLoader extends AbstractModelLoader {

	private static final int MAGIC = 0x46546C67; // "glTF"
	private static final int CHUNK_JSON = 0x4E4F534A; // "JSON"
	private static final int CHUNK_BIN = 0x004E4942; // "BIN\0"

	public JsonModelLoader(final ModelConverter converter) {
		super(converter);
	}

	public JsonValue readJson(final ContentDescriptor input) {
		// duplicate gives readJson its own position and byte order, so reading here does not move
		// the caller's buffer.
		final ByteBuffer buffer = ((ByteBuffer) input.content).duplicate().order(ByteOrder.LITTLE_ENDIAN);
		buffer.rewind();
		if (buffer.getInt() != MAGIC) {
			throw new GdxRuntimeException("Not a binary glTF file: " + input.path);
		}
		buffer.getInt(); // version
		final int length = buffer.getInt();
		JsonValue root = null;
		// The loop stops once fewer than 8 header bytes remain before the smaller of the declared
		// length and the buffer limit. A later JSON chunk would replace an earlier root.
		while (buffer.position() + 8 <= Math.min(length, buffer.limit())) {
			final int chunkLength = buffer.getInt();
			final int chunkType = buffer.getInt();
			final byte[] chunk = new byte[chunkLength];
			buffer.get(chunk);
			if (chunkType == CHUNK_JSON) {
				root = new JsonReader().parse(new String(chunk, StandardCharsets.UTF_8));
			} else if (chunkType == CHUNK_BIN && input.source instanceof BinaryParams) {
				((BinaryParams) input.source).bytes = chunk;
			}
		}
		if (root == null) {
			throw new GdxRuntimeException("Binary glTF file without JSON chunk: " + input.path);
		}
		return root;
	}
}
