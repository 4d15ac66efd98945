/*
 * Builds cube map face data from a ModelParamsBuilder source. parse copies its per-face paths into
 * a new NodeData and loads it under the descriptor's path, leaving lodBias and anisotropy at their
 * defaults.
 */
package gltf.loader;

import model.data.texture.NodeData;
import model.params.Handle.ModelParamsBuilder;
import app.assets.descriptors.ContentDescriptor;

/**
 * Turns cube map parameters (one image path per face) into the face data that a cube map loader
 * reads.
 */
public class SceneProcessor extends AbstractModelLoader {

	public SceneProcessor(final ModelConverter converter) {
		super(converter);
	}

	@Override
	public Object parse(final ContentDescriptor input) {
		final ModelParamsBuilder builder = (ModelParamsBuilder) input.source;
		final NodeData faces = new NodeData();
		faces.paths.putAll(builder.faces);
		faces.path = input.path;
		return faces;
	}
}
