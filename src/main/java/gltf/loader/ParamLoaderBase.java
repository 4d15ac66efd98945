/*
 * Parses G3DJ text only for its materials. parse fills a new ModelData's material list through
 * G3djMaterialParser, using the source's BinaryContext, and returns it for the material converter.
 * Meshes and nodes in the file are not read.
 */
package gltf.loader;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.gltf.material.G3djMaterialParser;
import model.context.BinaryContext;
import model.data.ModelData;
import app.assets.descriptors.ContentDescriptor;

/**
 * Reads the materials of a G3DJ text file (the content) into model data, for a material set.
 */
public class ParamLoaderBase extends AbstractModelLoader {

	public ParamLoaderBase(final ModelConverter.MaterialConverter converter) {
		super(converter);
	}

	@Override
	public Object parse(final ContentDescriptor input) {
		final ModelData modelData = new ModelData(input);
		final JsonValue root = new JsonReader().parse((String) input.content);
		modelData.materials.addAll(new G3djMaterialParser().load(root, (BinaryContext) input.source, 0));
		return modelData;
	}
}
