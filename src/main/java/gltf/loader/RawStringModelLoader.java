/*
 * Parses the descriptor's string content with an MtlModelParser bound to the MtlContext source,
 * filling a new ModelData whose version is always 0.0.
 */
package gltf.loader;

import app.gltf.material.MtlMaterialParser;
import app.engine.asset.core.gltf.loader.scene.MtlModelParser;
import model.data.ModelData;
import model.context.MtlContext;
import app.assets.descriptors.ContentDescriptor;

public class RawStringModelLoader extends AbstractModelLoader {

	public RawStringModelLoader(final ModelConverter.SceneConverter converter) {
		super(converter);
	}

	@Override
	public Object parse(final ContentDescriptor input) {
		final MtlModelParser loader = new MtlModelParser(new MtlMaterialParser(), (MtlContext) input.source, (String) input.content);
		final ModelData modelData = new ModelData(input);
		modelData.minorVersion = 0;
		modelData.majorVersion = 0;
		// Both version fields are already 0 when the parser receives modelData.
		loader.parse(modelData);
		return modelData;
	}

}
