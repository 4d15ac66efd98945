/*
 * Loads a .glb model. parse gets the JSON root from readJson, which also puts the binary chunk on
 * the BinaryParams source. It then lets GltfMaterialParser fill a new ModelData from that root and
 * source.
 */
package gltf.loader;

import com.badlogic.gdx.utils.JsonValue;

import app.gltf.material.MaterialParser;
import gltf.parser.scene.GltfMaterialParser;
import model.data.ModelData;
import model.binary.BinaryParams;
import app.assets.descriptors.ContentDescriptor;

/**
 * Loads a whole model (geometry and materials) from a binary glTF (.glb) file.
 */
public class ModelLoaderG3D extends JsonModelLoader {

	public ModelLoaderG3D(final ModelConverter.SceneConverter converter) {
		super(converter);
	}

	@Override
	public Object parse(final ContentDescriptor input) {
		final ModelData modelData = new ModelData(input);
		final JsonValue root = readJson(input);
		final JsonValue extraInfo = root.get("asset").get("extra");
		// The version comes from a named array under asset.extra and is 0.0 when either is
		// missing. The asset object itself must exist.
		final JsonValue versionInfo = extraInfo != null ? extraInfo.get("Talrerel Renderer Version") : null;
		modelData.majorVersion = versionInfo != null ? versionInfo.getInt(0) : 0;
		modelData.minorVersion = versionInfo != null ? versionInfo.getInt(1) : 0;
		final GltfMaterialParser parser = new GltfMaterialParser(new MaterialParser(), (BinaryParams) input.source, root);
		parser.parseModel(modelData);
		return modelData;
	}
}
