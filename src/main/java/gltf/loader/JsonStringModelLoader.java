/*
 * Parses a JSON string held in the descriptor's content and reads an optional renderer version
 * from the asset's extra block. It then fills a new ModelData through a material-aware scene
 * parser and returns it for conversion.
 */
package gltf.loader;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;

import app.gltf.material.MaterialParser;
import gltf.parser.scene.GltfMaterialParser;
import model.data.ModelData;
import model.binary.BinaryParams;
import app.assets.descriptors.ContentDescriptor;

public class JsonStringModelLoader extends AbstractModelLoader {
	public final BaseJsonReader jsonReader;

	public JsonStringModelLoader (final ModelConverter.SceneConverter converter) {
		super(converter);
		this.jsonReader = new JsonReader();
	}

	@Override
	public Object parse (final ContentDescriptor input) {
		final ModelData modelData = new ModelData(input);

		final JsonValue root = jsonReader.parse(new ByteArrayInputStream(((String) input.content).getBytes()));
		final GltfMaterialParser parser = new GltfMaterialParser(new MaterialParser(), (BinaryParams) input.source, root);
		// The root must have an asset member; extra, and the version entry inside it, are
		// optional.
		final JsonValue extraInfo = root.get("asset").get("extra");
		final JsonValue versionInfo = extraInfo != null ? extraInfo.get("Talrerel Renderer Version") : null;
		if (versionInfo != null) {
			// The version entry is an array with major at element 0 and minor at element 1, so [2,
			// 1] gives major 2, minor 1; without the entry both are 0.
			modelData.majorVersion = versionInfo.getInt(0);
			modelData.minorVersion = versionInfo.getInt(1);
		} else {
			modelData.majorVersion = 0;
			modelData.minorVersion = 0;
		}
		// The version fields are already set when parseModel receives modelData.
		parser.parseModel(modelData);
		return modelData;
	}

}
