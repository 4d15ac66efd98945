/*
 * Reads a glTF JSON document into ModelData. It checks the declared extensions and loads materials
 * through the reader, renaming their normal textures to bump textures. It turns each mesh
 * primitive into its own Mesh2, with an interleaved float vertex array and a single part. It then
 * builds nodes with their transforms and material links, and links them into a hierarchy. The mesh
 * pass fills meshPrimitives and primitiveMaterials, and the node pass reads both, so meshes must
 * be handled before nodes. Root nodes are scaled by 1000 unless the asset generator string carries
 * a specific marker.
 */
package gltf.parser.scene;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;
import app.render.model2.Drawable2;
import gfx.math.vector2.Vector22;
import gfx.matrix.Matrix42;
import gltf.draco.Accessor;
import gltf.draco.GltfAccessors;
import gltf.loader.extension.ExtensionHandler;
import gltf.loader.extension.FalloffExtension;
import gltf.loader.extension.AtlasMaterialExtension;
import gltf.loader.extension.DracoMeshExtension;
import gltf.loader.extension.TextureTransformExtension;
import model.data.Mesh2;
import model.data.ModelData;
import model.data.Node2;
import model.data.VertexAttribute2;
import model.data.attribute.AttributeType;
import model.data.material.Material2;
import model.error.ModelException;
import model.binary.BinaryParams;
import app.gltf.material.MaterialLoader;
import shader.defaults.ShaderUtils;

import java.util.HashMap;
import java.util.Map;

public class GltfMaterialParser extends LoaderContext<BinaryParams, JsonValue> {
	/**
	 * Extensions are matched by comparing each handler's getExtensionName with the names listed in
	 * the document.
	 */
	public static final Iterable<ExtensionHandler> SUPPORTED_EXTENSIONS;
	static {
		var extensions = new InnerArray<ExtensionHandler>(4);
		extensions.appendArray(new ExtensionHandler[]{
				new TextureTransformExtension(),
				new AtlasMaterialExtension(),
				new FalloffExtension(),
				new DracoMeshExtension()});
		SUPPORTED_EXTENSIONS = extensions;
	}
	/**
	 * Both plural and singular key spellings are accepted. An unsupported used extension is only
	 * logged, but an unsupported required one throws ModelException. The required pass skips
	 * handlers already collected from the used list.
	 */
	public static Iterable<ExtensionHandler> parseExtensions(final JsonValue data) {
		var extensions = new InnerArray<ExtensionHandler>(16);
		var usedStringList = data.get("extensionsUsed");
		if (usedStringList == null) {
			usedStringList = data.get("extensionUsed");
		}
		if (usedStringList != null) {
			for (var i = usedStringList.child; i != null; i = i.next) {
				boolean exists = false;
				for (final var externScript : SUPPORTED_EXTENSIONS) {
					if (externScript.getExtensionName()
							.equals(i.asString())) {
						extensions.add(externScript);
						exists = true;
					}
				}
				if (!exists) {
					ShaderUtils.log("WARNING : The parser don't support used extension : " + i.asString());
				}
			}
		}
		var requiredStringList = data.get("extensionsRequired");
		if (requiredStringList == null) {
			requiredStringList = data.get("extensionRequired");
		}
		if (requiredStringList != null) {
			for (var i = requiredStringList.child; i != null; i = i.next) {
				boolean exists = false;
				for (final var externScript : SUPPORTED_EXTENSIONS) {
					if (externScript
							.getExtensionName()
							.equals(i.asString())
					) {
						if (!extensions.contains(externScript)) {
							extensions.add(externScript);
						}
						exists = true;
					}
				}
				if (!exists) {
					throw new ModelException(
							"MaterialParserGLTF",
							"The parser don't support required extension : " + i.asString());
				}
			}
		}
		return extensions;
	}
	/**
	 * Maps each mesh part to its glTF material index. A part whose primitive has no "material" key
	 * has no entry, and the node pass gives it a default material.
	 */
	public final HashMap<Mesh2.MeshPart2, Integer> primitiveMaterials = new HashMap<>();
	/**
	 * Keyed by glTF mesh index in document order. The value holds the parts built from that mesh's
	 * primitives, so a node's "mesh" index finds them.
	 */
	public final HashMap<Integer, InnerArray<Mesh2.MeshPart2>> meshPrimitives = new HashMap<>();
	public GltfMaterialParser(
			final MaterialLoader<BinaryParams, JsonValue> reader,
			final BinaryParams<Drawable2> source,
			final JsonValue data
	) {
		super(reader, source, data);
	}
	@SuppressWarnings("ConstantConditions")
	public void parseModel(final ModelData modelData) {
		// The returned list is discarded here, so this call only logs warnings or throws for an
		// unsupported required extension.
		GltfMaterialParser.parseExtensions(this.data);
		InnerArray<Material2> materials = reader.load(data, source, 2);
		modelData.materials.addAll(materials);
		// normal textures are used as bump textures
		for (final var material : modelData.materials) {
			var
					attribute = (Material2.TextureAttribute2) material.attributes.get(AttributeType.NORMAL_TEXTURE_USAGE);
			if (attribute != null) {
				material.attributes.remove(AttributeType.NORMAL_TEXTURE_USAGE);
				material.attributes.put(AttributeType.BUMP_TEXTURE_USAGE, attribute);
			}
		}
		var meshesJsonList = this.data.get("meshes");
		var accessors = new GltfAccessors(this.data, (BinaryParams) source);
		// offset counts primitives across all meshes, which keeps ids unique. For example, mesh
		// "box" with two primitives after three earlier primitives gives ids box3 and box4, with
		// parts box3_meshpart3 and box4_meshpart4.
		int offset = 0, meshIndex = 0;
		for (var gltfMesh = meshesJsonList.child; gltfMesh != null; gltfMesh = gltfMesh.next, meshIndex++) {
			meshPrimitives.put(meshIndex, new InnerArray<>(16));
			var meshName = gltfMesh.getString("name", "unnamed_mesh");
			// meshBounds comes from extra.uvRealScale. It is a zero vector when that is absent,
			// and a size other than 2 throws.
			Vector22 meshBounds;
			var extra = gltfMesh.get("extra");
			if (extra == null) {
				meshBounds = new Vector22();
			} else {
				var uvRealScale = extra.get("uvRealScale");
				if (uvRealScale == null) {
					meshBounds = new Vector22(0.0f, 0.0f);
				} else {
					if (uvRealScale.size == 2) {
						meshBounds = new Vector22(uvRealScale.getFloat(0), uvRealScale.getFloat(1));
					} else {
						throw new ModelException("Material Parser", uvRealScale.name + " Vector size is different of 2");
					}
				}
			}
			for (var primitiveJson = gltfMesh.get("primitives").child; primitiveJson != null; primitiveJson = primitiveJson.next) {
				var mesh2 = new Mesh2();
				mesh2.id = meshName + offset;
				var map = new HashMap<VertexAttribute2, Accessor>();
				var attribTag = primitiveJson.get("attributes");
				// stride is the sum of the recognized attributes' component counts. For example,
				// attributes of 3, 3 and 2 components give a stride of 8 floats per vertex.
				int stride = 0;
				for (var attribute = attribTag.child; attribute != null; attribute = attribute.next) {
					var accessorId = attribute.asInt();
					var accessor = accessors.accessors.get(accessorId);
					VertexAttribute2 usage = null;
					if (attribute.name.startsWith("TEXCOORD_")) {
						var index = attribute.name;
						var begin = index.lastIndexOf("_");
						// The text after the last underscore becomes the UV set, so "TEXCOORD_1"
						// gives 1.
						var uvIndex = Integer.decode(index.substring(begin + 1));
						usage = VertexAttribute2.textureCoordinate(uvIndex);
					} else {
						switch (attribute.name) {
							case "POSITION" -> usage = VertexAttribute2.position();
							case "TANGENT" -> usage = VertexAttribute2.tangent();
							case "NORMAL" -> usage = VertexAttribute2.normal();
							case "COLOR_0" -> usage = VertexAttribute2.colorPacked();
							// JOINTS_0 and WEIGHTS_0 are ignored
						}
					}
					if (usage != null) {
						stride += usage.numComponents;
						map.put(usage, accessor);
					}
				}
				// The vertex count comes from the first map entry: 24 values at 3 components give
				// 8 vertices. Every accessor is read as if it has that many vertices. If no
				// attribute was recognized, next() throws NoSuchElementException.
				var refAccessor = map.entrySet().iterator().next().getValue();
				var vertices = new float[stride * (refAccessor.values.size / refAccessor.componentCount)];
				int valueIndex = 0;
				for (int i = 0; i < vertices.length / stride; i++) {
					for (Map.Entry<VertexAttribute2, Accessor> vertexAttributeProperty : map.entrySet()) {
						var values = vertexAttributeProperty.getValue();
						var list = new Number[values.componentCount];
						for (int j = 0; j < values.componentCount; j++) {
							// Every accessor component is read, but only numComponents of the
							// usage are written, so any extra components are dropped. The cast to
							// Float fails with ClassCastException for non-float values.
							list[j] = (Number) values.values.get(i * values.componentCount + j);
						}
						for (var j = 0; j < vertexAttributeProperty.getKey().numComponents; j++) {
							vertices[valueIndex++] = (Float) list[j];
						}
					}
				}
				var indexRef = primitiveJson.getInt("indices");
				var meshPart = new Mesh2.MeshPart2();
				meshPart.id = mesh2.id + "_meshpart" + offset++;
				meshPart.bounds = meshBounds;
				// A missing mode defaults to 4, which means triangles. An unknown mode leaves
				// primitiveType null.
				meshPart.primitiveType = switch (primitiveJson.getInt("mode", 4)) {
					case 0 -> Mesh2.MeshPart2.PrimitiveType.POINT;
					case 1 -> Mesh2.MeshPart2.PrimitiveType.LINE;
					case 2 -> Mesh2.MeshPart2.PrimitiveType.LINE_LOOP;
					case 3 -> Mesh2.MeshPart2.PrimitiveType.LINE_STRIP;
					case 4 -> Mesh2.MeshPart2.PrimitiveType.TRIANGLE;
					case 5 -> Mesh2.MeshPart2.PrimitiveType.TRIANGLE_STRIP;
					case 6 -> Mesh2.MeshPart2.PrimitiveType.TRIANGLE_FAN;
					default -> null;
				};
				// The primitive must reference an index accessor whose values are Integers.
				var array = (InnerArray<Integer>) accessors.accessors.get(indexRef).values;
				meshPart.indices = new int[array.size];
				for (var i = 0; i < meshPart.indices.length; ++i) {
					meshPart.indices[i] = array.get(i);
				}
				meshPrimitives.get(meshIndex).add(meshPart);
				var materialIndex = primitiveJson.get("material");
				if (materialIndex != null) {
					primitiveMaterials.put(meshPart, materialIndex.asInt());
				}
				mesh2.attributes = map.keySet().toArray(new VertexAttribute2[0]);
				mesh2.vertices = vertices;
				mesh2.parts = new InnerArray<>(16);
				mesh2.parts.add(meshPart);
				// Each primitive becomes its own Mesh2 holding exactly one part.
				modelData.addMesh(mesh2);
			}
		}
		var nodesJsonList = data.get("nodes");
		var nodes = new InnerArray<Node2>(16);
		var node = nodesJsonList.child;
		// Nodes without a name get the model path plus the index, so node 2 becomes path_node_2.
		for (int i = 0; node != null; i++, node = node.next) {
			var model = new Node2();
			model.id = node.getString("name", modelData.context.path + "_node_" + i);
			var matrixList = node.get("matrix");
			if (matrixList != null) {
				// A full matrix is decomposed into translation, rotation and scale. Otherwise each
				// TRS component is applied only when present, and absent ones keep Node2's initial
				// values.
				var matrix4 = new Matrix42(matrixList.asFloatArray());
				matrix4.getTranslation(model.translation);
				matrix4.getRotation(model.rotation, true);
				matrix4.getScale(model.scale);
			} else {
				var translationList = node.get("translation");
				if (translationList != null) {
					model.translation.set(translationList.asFloatArray());
				}
				var rotationList = node.get("rotation");
				if (rotationList != null) {
					final float[] rotation = rotationList.asFloatArray();
					// The glTF quaternion is stored in x, y, z, w order and passed through in that
					// order.
					model.rotation.assign(rotation[0], rotation[1], rotation[2], rotation[3]);
				}
				var scaleList = node.get("scale");
				if (scaleList != null) {
					model.scale.set(scaleList.asFloatArray());
				}
			}
			var meshIndexJson = node.get("mesh");
			if (meshIndexJson != null) {
				// Each primitive of the referenced mesh becomes a node part. Its material id is
				// the first id of the material at the recorded index, so that index must be valid
				// in modelData.materials.
				for (final var primitive : meshPrimitives.get(meshIndexJson.asInt())) {
					var nodePart = new Node2.NodePart2();
					nodePart.meshId = primitive.id;
					if (primitiveMaterials.containsKey(primitive)) {
						nodePart.materialId = modelData.materials.get(primitiveMaterials.get(primitive)).ids.get(0);
					} else {
						// L'index du material est indéterminé ce qui laisse supposer qu'il n'existe pas et qu'un materials par défaut est attribué.
						nodePart.materialId = "default_material";
					}
					model.parts.add(nodePart);
				}
			}
			nodes.add(model);
		}
		// All nodes start as roots, and any node listed as a child is removed. This works by index
		// because nodes was built in JSON order.
		var rootModels = new InnerArray<>(nodes);
		for (int i = 0; i < nodesJsonList.size; i++) {
			var childrenList = nodesJsonList.get(i).get("children");
			if (childrenList != null) {
				var children = childrenList.asIntArray();
				var parent = nodes.get(i);
				for (var childIndex : children) {
					var child = nodes.get(childIndex);
					rootModels.remove(child);
					parent.children.add(child);
				}
			}
		}
		// Only root nodes are scaled, but a root's scale applies to its whole subtree through the
		// hierarchy.
		if (!this.data.get("asset")
				.getString("generator")
				.contains("Examplesoft")) {
			for (final var model : rootModels) {
				model.scale.scale(1000f);
			}
		}
		// Only root nodes are added, and their children are reached through each parent's children
		// list.
		for (final var model : rootModels) {
			modelData.addNode(model);
		}
	}
}
