/*
 * Loads only the materials of a model from JSON obtained through the inherited readJson. It reads
 * the renderer version from the asset's extra block and appends the parsed materials to a new
 * ModelData.
 */
package gltf.loader;

import com.badlogic.gdx.utils.JsonValue;

import app.collections.InnerArray;
import app.gltf.material.MaterialParser;
import model.data.ModelData;
import model.data.material.Material2;
import model.binary.BinaryParams;
import app.assets.descriptors.ContentDescriptor;

public class PreparsedJsonLoader extends JsonModelLoader {

	public PreparsedJsonLoader(final ModelConverter.MaterialConverter converter) {
		super(converter);
	}

	@Override
	public Object parse(final ContentDescriptor input) {
		final ModelData modelData = new ModelData(input);

		final JsonValue root = readJson(input);
		final JsonValue extraInfo = root.get("asset").get("extra");
		final JsonValue versionInfo = extraInfo != null ? extraInfo.get("Talrerel Renderer Version") : null;

		final MaterialParser materialParser = new MaterialParser();
		// Major and minor come from elements 0 and 1 of the version entry, or are 0 when the extra
		// block or the entry is absent.
		modelData.majorVersion = versionInfo != null ? versionInfo.getInt(0) : 0;
		modelData.minorVersion = versionInfo != null ? versionInfo.getInt(1) : 0;
		// Only the major number is passed to the material parser here.
		final InnerArray<Material2> loadedMaterials = materialParser.load(root, (BinaryParams) input.source, modelData.majorVersion);
		modelData.materials.addAll(loadedMaterials);

		return modelData;
	}

}
