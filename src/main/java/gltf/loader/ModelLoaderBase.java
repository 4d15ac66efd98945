/*
 * Parses G3DJ text into ModelData. parse reads the JSON string, takes the optional version pair
 * and hands the materials to G3djMaterialParser. It then builds each mesh with parseMesh and each
 * root node with parseNode, which recurses into the children. parseMesh maps attribute names to
 * vertex attributes and part type names through toPrimitiveType, and an unknown name of either
 * kind stops loading with a GdxRuntimeException.
 */
package gltf.loader;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;
import app.gltf.material.G3djMaterialParser;
import model.context.BinaryContext;
import model.data.Mesh2;
import model.data.ModelData;
import model.data.Node2;
import model.data.VertexAttribute2;
import app.assets.descriptors.ContentDescriptor;

/**
 * Loads a whole model from a G3DJ text file (the content): its version, materials, meshes with
 * their parts, and the node tree.
 */
public class ModelLoaderBase extends AbstractModelLoader {

	public ModelLoaderBase(final ModelConverter.SceneConverter converter) {
		super(converter);
	}

	@Override
	public Object parse(final ContentDescriptor input) {
		final ModelData modelData = new ModelData(input);
		final JsonValue root = new JsonReader().parse((String) input.content);
		final JsonValue version = root.get("version");
		// A missing version gives 0.0. A present version must hold at least two numbers.
		modelData.majorVersion = version != null ? version.getInt(0) : 0;
		modelData.minorVersion = version != null ? version.getInt(1) : 0;
		// Materials are parsed from the same root, before meshes and nodes, with the source cast
		// to BinaryContext.
		modelData.materials.addAll(new G3djMaterialParser().load(root, (BinaryContext) input.source, 0));
		final JsonValue meshes = root.get("meshes");
		if (meshes != null) {
			int meshIndex = 0;
			// meshIndex counts every mesh, so an entry without an id at position 2 is named
			// "mesh2".
			for (JsonValue meshJson = meshes.child; meshJson != null; meshJson = meshJson.next) {
				modelData.addMesh(parseMesh(meshJson, meshIndex++));
			}
		}
		final JsonValue nodes = root.get("nodes");
		if (nodes != null) {
			for (JsonValue nodeJson = nodes.child; nodeJson != null; nodeJson = nodeJson.next) {
				modelData.addNode(parseNode(nodeJson));
			}
		}
		return modelData;
	}

	public Mesh2 parseMesh(final JsonValue json, final int index) {
		final Mesh2 mesh = new Mesh2();
		mesh.id = json.getString("id", "mesh" + index);
		final String[] names = json.require("attributes").asStringArray();
		mesh.attributes = new VertexAttribute2[names.length];
		// uv numbers TEXCOORD attributes in the order they appear, whatever digits follow the
		// name: TEXCOORD0 and TEXCOORD3 become texture coordinates 0 and 1.
		int uv = 0;
		for (int i = 0; i < names.length; i++) {
			final String name = names[i];
			if (name.equals("POSITION")) mesh.attributes[i] = VertexAttribute2.position();
			else if (name.equals("NORMAL")) mesh.attributes[i] = VertexAttribute2.normal();
			else if (name.equals("COLOR")) mesh.attributes[i] = VertexAttribute2.colorUnpacked();
			else if (name.equals("COLORPACKED")) mesh.attributes[i] = VertexAttribute2.colorPacked();
			else if (name.equals("TANGENT")) mesh.attributes[i] = VertexAttribute2.tangent();
			else if (name.equals("BINORMAL")) mesh.attributes[i] = VertexAttribute2.binormal();
			else if (name.startsWith("TEXCOORD")) mesh.attributes[i] = VertexAttribute2.textureCoordinate(uv++);
			else throw new GdxRuntimeException("Unsupported vertex attribute '" + name + "' in mesh " + mesh.id);
		}
		// require throws when attributes, vertices or a part's indices are absent.
		mesh.vertices = json.require("vertices").asFloatArray();
		// The parts array exists even when the file lists no parts.
		mesh.parts = new InnerArray<>(16);
		final JsonValue parts = json.get("parts");
		if (parts != null) {
			for (JsonValue partJson = parts.child; partJson != null; partJson = partJson.next) {
				final Mesh2.MeshPart2 part = new Mesh2.MeshPart2();
				part.id = partJson.getString("id");
				// A part without a type is read as triangles.
				part.primitiveType = toPrimitiveType(partJson.getString("type", "TRIANGLES"));
				part.indices = partJson.require("indices").asIntArray();
				mesh.parts.add(part);
			}
		}
		return mesh;
	}

	public Node2 parseNode(final JsonValue json) {
		final Node2 node = new Node2();
		node.id = json.getString("id");
		final JsonValue translation = json.get("translation");
		// Each transform component is set only when present, so absent ones keep the values Node2
		// starts with.
		if (translation != null) node.translation.setValues(translation.getFloat(0), translation.getFloat(1), translation.getFloat(2));
		final JsonValue rotation = json.get("rotation");
		if (rotation != null) node.rotation.set(rotation.getFloat(0), rotation.getFloat(1), rotation.getFloat(2), rotation.getFloat(3));
		final JsonValue scale = json.get("scale");
		if (scale != null) node.scale.setValues(scale.getFloat(0), scale.getFloat(1), scale.getFloat(2));
		final JsonValue parts = json.get("parts");
		if (parts != null) {
			// Node parts keep the mesh part and material ids only as strings, and nothing here
			// checks that they exist.
			for (JsonValue partJson = parts.child; partJson != null; partJson = partJson.next) {
				final Node2.NodePart2 part = new Node2.NodePart2();
				part.meshId = partJson.getString("meshpartid");
				part.materialId = partJson.getString("materialid");
				node.parts.add(part);
			}
		}
		final JsonValue children = json.get("children");
		if (children != null) {
			for (JsonValue childJson = children.child; childJson != null; childJson = childJson.next) {
				// Children are parsed depth-first by recursion, so the depth of the tree is
				// bounded by the call stack.
				node.children.add(parseNode(childJson));
			}
		}
		return node;
	}

	/**
	 * Matching is exact and case-sensitive, so "triangles" in lower case is rejected.
	 */
	public static Mesh2.MeshPart2.PrimitiveType toPrimitiveType(final String type) {
		switch (type) {
			case "POINTS":
				return Mesh2.MeshPart2.PrimitiveType.POINT;
			case "LINES":
				return Mesh2.MeshPart2.PrimitiveType.LINE;
			case "LINE_STRIP":
				return Mesh2.MeshPart2.PrimitiveType.LINE_STRIP;
			case "TRIANGLE_STRIP":
				return Mesh2.MeshPart2.PrimitiveType.TRIANGLE_STRIP;
			case "TRIANGLES":
				return Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
			default:
				throw new GdxRuntimeException("Unsupported primitive type '" + type + "'");
		}
	}
}
