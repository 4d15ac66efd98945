/*
 * Turns binary model content into ModelData. parse wraps the content stream in a DataInputStream
 * and hands it to a BinaryModelParser, along with a BinaryMaterialParser and the descriptor's
 * BinaryContext source.
 */
package gltf.loader;

import java.io.DataInputStream;
import java.io.InputStream;

import app.gltf.material.BinaryMaterialParser;
import gltf.parser.scene.BinaryModelParser;
import model.context.BinaryContext;
import model.data.ModelData;
import app.assets.descriptors.ContentDescriptor;

/**
 * Loads a model from its binary stream (the content) with the binary model and material parsers.
 */
public class BinaryModelLoader extends AbstractModelLoader {

	public BinaryModelLoader(final ModelConverter.SceneConverter converter) {
		super(converter);
	}

	@Override
	public Object parse(final ContentDescriptor input) {
		final ModelData modelData = new ModelData(input);
		final BinaryModelParser parser = new BinaryModelParser(new BinaryMaterialParser(), (BinaryContext) input.source,
				new DataInputStream((InputStream) input.content));
		// parseModel fills modelData in place, and that same object goes to the scene converter.
		parser.parseModel(modelData);
		return modelData;
	}
}
