/*
 * Parses a JSON string from the descriptor's content and loads only its materials. The renderer
 * version is read from the asset's extra block, then the material parser builds the material list,
 * which is appended to a new ModelData.
 */
package gltf.loader;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;

import app.collections.InnerArray;
import app.gltf.material.MaterialParser;
import model.data.ModelData;
import model.data.material.Material2;
import model.binary.BinaryParams;
import app.assets.descriptors.ContentDescriptor;

public class JsonStringVersionedLoader extends AbstractModelLoader {
	public final BaseJsonReader jsonReader;

	public JsonStringVersionedLoader (final ModelConverter.MaterialConverter converter) {
		super(converter);
		this.jsonReader = new JsonReader();
	}

	@Override
	public Object parse (final ContentDescriptor input) {
		final JsonValue root = jsonReader.parse(new ByteArrayInputStream(((String) input.content).getBytes()));

		final MaterialParser materialParser = new MaterialParser();
		final ModelData modelData = new ModelData(input);
		{
			final JsonValue extraInfo = root.get("asset").get("extra");
			final JsonValue versionInfo = extraInfo != null ? extraInfo.get("Talrerel Renderer Version") : null;

			// A missing extra block or version entry leaves both numbers at 0; otherwise array
			// elements 0 and 1 give major and minor.
			modelData.majorVersion = versionInfo != null ? versionInfo.getInt(0) : 0;
			modelData.minorVersion = versionInfo != null ? versionInfo.getInt(1) : 0;
		}
		// Runs after the version fields are set, because the version it passes is read back from
		// the same modelData.
		final InnerArray<Material2> loadedMaterials = materialParser.load(root, (BinaryParams) input.source, modelData.getVersion());
		modelData.materials.addAll(loadedMaterials);

		return modelData;
	}
}
