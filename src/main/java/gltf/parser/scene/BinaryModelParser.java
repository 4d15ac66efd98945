/*
 * Reads a binary model from a DataInputStream in one fixed order and fills a ModelData with
 * materials, meshes, mesh parts and nodes. The stream holds a skipped string table, a version
 * number, the materials (read by the material loader), mesh records, part records and then a node
 * list ended by a zero byte. Index arrays are kept in a list by mesh position, so that each later
 * part record can take its indices by the mesh number it names. Nodes that name a parent are
 * attached only if that parent was read earlier in the stream.
 */
package gltf.parser.scene;

import app.collections.InnerArray;
import gfx.math.vector2.Vector22;
import model.error.ModelException;
import model.data.Mesh2;
import model.data.ModelData;
import model.data.Node2;
import model.data.VertexAttribute2;
import model.data.material.Material2;
import app.gltf.material.MaterialLoader;
import model.context.BinaryContext;
import app.render.model2.Drawable2;
import app.codec.CharSet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * The reader, source and data fields used below come from LoaderContext; data is the stream that
 * every read in this class consumes.
 */
public class BinaryModelParser extends LoaderContext<BinaryContext<Drawable2>, DataInputStream> {
	public BinaryModelParser(final MaterialLoader reader, final BinaryContext<Drawable2> source, final DataInputStream data) {
		super(reader, source, data);
	}

	/**
	 * Every section must be read in stream order, because each read moves the same stream forward.
	 */
	public void parseModel(ModelData model) {
		try {
			// The leading strings are read and thrown away only so that the stream reaches the
			// version field.
			int count = data.readInt();
			for (int i = 0; i < count; i++)
				data.readUTF();
		} catch (IOException e) {
			throw new ModelException("Model Parser I3DB", new StringBuilder("Error while reading file.").append(e.getMessage()).toString());
		}

		try {
			// majorVersion is the version divided by 100, so 205 gives 2; it is passed to the
			// material loader next. If this read fails the error is only printed and majorVersion
			// keeps its old value.
			int version = data.readInt();
			model.majorVersion = version / 100;
			model.minorVersion = version / 10;
		} catch (IOException e) {
			e.printStackTrace();
		}

		InnerArray<Material2> materials = reader.load(data, source, model.majorVersion);
		model.materials.addAll(materials);

		try {
			int meshCount = data.readInt();
			InnerArray<int[]> parts = new InnerArray<int[]>(16);
			for (int i = 0; i < meshCount; i++) {
				int attrSize = data.readInt();
				ArrayList<VertexAttribute2> attributeList = new ArrayList<>();
				int verticesLength = 0;
				int uvCount = 0;
				// An attribute code not listed in the switch leaves attribute null, so the
				// numComponents access below throws a NullPointerException.
				for (int j = 0; j < attrSize; j++) {
					int attrType = data.readInt();
					VertexAttribute2 attribute = null;

					switch (attrType) {
						case 1:
							attribute = VertexAttribute2.position();
							break;
						case 2:
							attribute = VertexAttribute2.colorPacked();
							break;
						case 4:
							attribute = VertexAttribute2.colorUnpacked();
							break;
						case 8:
							attribute = VertexAttribute2.normal();
							break;
						case 128:
							attribute = VertexAttribute2.tangent();
							break;
						case 256:
							attribute = VertexAttribute2.binormal();
							break;
						case 16:
						case 17:
						case 18:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 25:
							// Codes 16 to 25 all give texture coordinates, numbered 0, 1, 2 and so
							// on in the order they appear, whatever the code's own value.
							attribute = VertexAttribute2.textureCoordinate(uvCount++);
							break;
					}
					attributeList.add(attribute);
					// verticesLength ends as the number of floats per vertex, the sum of the
					// attributes' component counts.
					verticesLength += attribute.numComponents;
				}
				VertexAttribute2[] attributes = attributeList.toArray(new VertexAttribute2[0]);

				// vertCount counts floats, not vertices; readBytes takes vertCount * 4 bytes, and
				// ByteBuffer's default big-endian order matches DataInputStream.
				int vertCount = data.readInt();
				byte[] buffer = readBytes(vertCount, 4);
				float[] vertices = new float[vertCount];
				FloatBuffer floatBuffer = ByteBuffer.wrap(buffer).asFloatBuffer();
				floatBuffer.get(vertices, 0, vertCount);

				Mesh2 mesh = new Mesh2();
				// random 10-character mesh id
				char[] characters = CharSet.ALPHABET;
				// The id uses Math.random over the whole ALPHABET array; ids are not checked
				// against other meshes, so two meshes may get the same one.
				int length = characters.length;
				if (length > characters.length) {
					throw new IllegalArgumentException();
				}
				char[] idChars = new char[10];
				for (int j = 0; j < 10; j++) {
					idChars[j] = CharSet.ALPHABET[(int) (length * Math.random())];
				}
				mesh.id = new String(idChars).toLowerCase();
				mesh.attributes = attributes;
				mesh.vertices = vertices;
				mesh.parts = new InnerArray<>(16);

				int indCount = data.readInt();
				int[] indices;
				// Floats divided by floats per vertex gives the vertex count; above 32767 indices
				// are read as 4-byte ints, otherwise as 2-byte shorts. For example 120000 floats
				// at 3 per vertex is 40000 vertices, so int indices are used.
				if (vertCount / verticesLength > Short.MAX_VALUE) {
					buffer = readBytes(indCount, 4);
					indices = new int[indCount];
					IntBuffer indexBuffer = ByteBuffer.wrap(buffer).asIntBuffer();
					indexBuffer.get(indices, 0, indCount);
				} else {
					buffer = readBytes(indCount, 2);
					indices = new int[indCount];
					ShortBuffer indexBuffer = ByteBuffer.wrap(buffer).asShortBuffer();

					short[] rawIndices = new short[indCount];
					indexBuffer.get(rawIndices, 0, indCount);
					for (int j = 0; j < indCount; j++)
						indices[j] = rawIndices[j];
				}

				// Entry i of parts belongs to mesh i, in the order the meshes were read.
				parts.add(indices);

				model.addMesh(mesh);
			}

			int partsCount = data.readInt();
			for (int i = 0; i < partsCount; i++) {
				Mesh2.MeshPart2 part = new Mesh2.MeshPart2();
				part.id = data.readUTF();
				part.primitiveType = toPrimitiveType(data.readInt());
				// These two ints are read only to move past them.
				data.readInt();
				data.readInt();

				// Only the value 1 means that two bound floats follow; any other value means none.
				boolean isBounded = (data.readInt() == 1);
				if (isBounded) {
					part.bounds = new Vector22(data.readFloat(), data.readFloat());
				}

				int meshUsed = data.readInt();
				// The same index picks both the index array and the mesh the part is added to, so
				// it must be below meshCount.
				part.indices = parts.get(meshUsed);

				model.meshes.get(meshUsed).parts.add(part);
			}
		} catch (IOException e) {
			throw new ModelException("Model Parser I3DB", new StringBuilder("Error while reading file.").append(e.getMessage()).toString());
		}

		try {
			// Each node record starts with a marker byte, and a zero marker ends the list.
			while (data.readByte() != 0) {
				Node2 node = new Node2();
				node.id = data.readUTF();

				int partsCount = data.readInt();
				for (int i = 0; i < partsCount; i++) {
					Node2.NodePart2 part = new Node2.NodePart2();
					part.materialId = data.readUTF();
					part.meshId = data.readUTF();
					node.parts.add(part);
				}

				if (data.readByte() == 1) {
					String parentId = data.readUTF();
					// The parent is found depth-first among nodes already placed; if none matches,
					// the node is added neither to a parent nor to the model.
					Node2 parent = findNodeById(model.nodes, parentId);

					if (parent != null) parent.children.add(node);
				} else model.addNode(node);

				// The rotation, scale and translation come as 4, 3 and 3 floats in that order.
				float roll = data.readFloat();
				float pitch = data.readFloat();
				float yaw = data.readFloat();
				float rotW = data.readFloat();

				node.rotation.set(roll, pitch, yaw, rotW);

				float scaleX = data.readFloat();
				float scaleY = data.readFloat();
				float scaleZ = data.readFloat();

				node.scale.setValues(scaleX, scaleY, scaleZ);

				float translateX = data.readFloat();
				float translateY = data.readFloat();
				float translateZ = data.readFloat();

				node.translation.setValues(translateX, translateY, translateZ);
			}
		} catch (IOException e) {
			throw new ModelException("Model Parser I3DB", new StringBuilder("Error while reading file.").append(e.getMessage()).toString());
		}
	}

	private byte[] readBytes(int count, int elementSize) throws IOException {
		// The length is computed as a long so that overflow is caught: 600000000 elements of 4
		// bytes is 2.4e9, above Integer.MAX_VALUE, and throws.
		long length = (long) count * elementSize;
		if (count < 0 || length > Integer.MAX_VALUE)
			throw new IOException("Invalid element count: " + count);
		ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(length, 8192L));
		byte[] chunk = new byte[8192];
		int remaining = (int) length;
		// read may return fewer bytes than asked for, so the loop reads in chunks of up to 8192
		// bytes until the full length arrives or EOF throws.
		while (remaining > 0) {
			int read = data.read(chunk, 0, Math.min(chunk.length, remaining));
			if (read == -1)
				throw new EOFException("file is too short");
			out.write(chunk, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

	/**
	 * Codes 0 to 6 map in order from POINT to TRIANGLE_FAN; any other code throws
	 * IllegalStateException.
	 */
	public final Mesh2.MeshPart2.PrimitiveType toPrimitiveType(int primitiveType) {
		switch (primitiveType) {
			case 0:
				return Mesh2.MeshPart2.PrimitiveType.POINT;
			case 1:
				return Mesh2.MeshPart2.PrimitiveType.LINE;
			case 2:
				return Mesh2.MeshPart2.PrimitiveType.LINE_LOOP;
			case 3:
				return Mesh2.MeshPart2.PrimitiveType.LINE_STRIP;
			case 4:
				return Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
			case 5:
				return Mesh2.MeshPart2.PrimitiveType.TRIANGLE_STRIP;
			case 6:
				return Mesh2.MeshPart2.PrimitiveType.TRIANGLE_FAN;
			default:
				throw new IllegalStateException("Unknow Primitive Type :" + primitiveType);
		}
	}

	/**
	 * Searches depth-first in pre-order and returns the first node whose id matches, or null. id
	 * must not be null, since it is the receiver of equals.
	 */
	public static Node2 findNodeById(final Iterable<Node2> nodes, final String id) {
		for (Node2 node : nodes) {
			if (id.equals(node.id))
				return node;

			if(!node.children.isEmpty()) {
				Node2 found = findNodeById(node.children, id);
				if (found != null)
					return found;
			}
		}

		return null;
	}
}
