/*
 * Reads an already parsed lighting environment JSON into a ModelContext. parse resolves every file
 * name against the folder of input.path. It fills context.textures with one NodeData per cube map,
 * context.vectors with the vectors, context.materials with the point lights and
 * context.materialSets with the directional lights. It then sets context.root to the single
 * texture. The shared read helper gives both light kinds their enabled flag, camera following and
 * colour.
 */
package gltf.loader;

import com.badlogic.gdx.utils.JsonValue;

import app.assets.descriptors.ContentDescriptor;
import app.render.light.LightSource;
import gfx.math.vector3.Vector32;
import model.data.ModelContext;
import model.data.texture.NodeData;
import model.data.texture.TextureDescriptor2;

/**
 * Reads a lighting environment file (JSON) into the ModelContext that its converter turns into a
 * Light: three cube maps, the vectors, the point and directional lights, and the root texture.
 * Paths are relative to the folder of the environment file.
 * <pre>
 * { "cubemaps": [ { "px": "a_px.png", "nx": ..., "py": ..., "ny": ..., "pz": ..., "nz": ...,
 *                   "lodBias": 0, "anisotropy": 1 }, ... three of them ],
 *   "vectors": [ [x, y, z], ... ],
 *   "pointLights": [ { "position": [x, y, z], "color": [r, g, b, a], "followCamera": false } ],
 *   "directionalLights": [ { "direction": [x, y, z], "color": [r, g, b, a], "followCamera": false } ],
 *   "texture": "brdf.png" }
 * </pre>
 */
public class JsonInputProcessor extends AbstractModelLoader {

	/**
	 * The order must match NodeData.NodeAttribute, because parse pairs FACE_KEYS[i] with
	 * values()[i]: "px" goes to X_POSITIF and "nz" goes to Z_NEGATIF.
	 */
	private static final String[] FACE_KEYS = {"px", "nx", "py", "ny", "pz", "nz"};

	public JsonInputProcessor(final ModelConverter converter) {
		super(converter);
	}

	@Override
	public Object parse(final ContentDescriptor input) {
		final JsonValue json = (JsonValue) input.content;
		final int slash = input.path.lastIndexOf('/');
		// Keeps the trailing slash. "env/studio.json" gives "env/", and a path without a slash
		// gives "", so file names stay relative to that same folder.
		final String folder = slash < 0 ? "" : input.path.substring(0, slash + 1);
		final ModelContext context = new ModelContext(input);

		// The cubemaps key must be present, while vectors, pointLights and directionalLights may
		// be absent.
		for (JsonValue cubemap = json.get("cubemaps").child; cubemap != null; cubemap = cubemap.next) {
			final NodeData node = new NodeData();
			final NodeData.NodeAttribute[] faces = NodeData.NodeAttribute.values();
			for (int i = 0; i < faces.length; i++) {
				node.setPath(faces[i], folder + cubemap.getString(FACE_KEYS[i]));
			}
			// The cube map is loaded under the path of its positive X face.
			node.path = node.getPath(NodeData.NodeAttribute.X_POSITIF);
			node.lodBias = cubemap.getFloat("lodBias", 0f);
			node.anisotropy = cubemap.getFloat("anisotropy", 1f);
			context.textures.add(node);
		}

		final JsonValue vectors = json.get("vectors");
		if (vectors != null) {
			for (JsonValue vector = vectors.child; vector != null; vector = vector.next) {
				context.vectors.add(new Vector32().set(vector.asFloatArray()));
			}
		}

		final JsonValue points = json.get("pointLights");
		if (points != null) {
			for (JsonValue light = points.child; light != null; light = light.next) {
				final LightSource.Point2 point = new LightSource.Point2();
				read(light, point);
				point.position.set(light.get("position").asFloatArray());
				context.materials.add(point);
			}
		}

		final JsonValue directionals = json.get("directionalLights");
		if (directionals != null) {
			for (JsonValue light = directionals.child; light != null; light = light.next) {
				final LightSource.Directional directional = new LightSource.Directional();
				read(light, directional);
				directional.direction.set(light.get("direction").asFloatArray());
				context.materialSets.add(directional);
			}
		}

		final TextureDescriptor2 root = new TextureDescriptor2();
		root.fileName = json.getString("texture");
		root.path = folder + root.fileName;
		context.root = root;
		return context;
	}

	private static void read(final JsonValue json, final LightSource light) {
		// A light is enabled unless its entry sets enabled to false.
		light.enabled = json.getBoolean("enabled", true);
		light.followCamera = json.getBoolean("followCamera", false);
		final JsonValue color = json.get("color");
		if (color != null) {
			final float[] c = color.asFloatArray();
			// A colour of three values gets alpha 1, so [1, 0.5, 0] becomes (1, 0.5, 0, 1).
			light.color.set(c[0], c[1], c[2], c.length > 3 ? c[3] : 1f);
		}
	}
}
