/*
 * Parses a JSON string from the descriptor and picks a geometry loader by the root's version
 * number, each paired with its own material loader, to add materials to a new ModelData. A null
 * content yields null, which makes load skip conversion.
 */
package gltf.loader;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;

import app.gltf.material.ArrayMaterialLoader;
import app.gltf.material.G3djMaterialLoader;
import app.gltf.material.ThreeJsMaterialLoader;
import gltf.parser.scene.IndexedGeometryLoader;
import gltf.parser.scene.StringGeometryLoader;
import gltf.parser.scene.ThreeDxModelLoader;
import model.data.ModelData;
import model.binary.ModelBinaryData;
import app.assets.descriptors.ContentDescriptor;

public class VersionedModelLoader extends AbstractModelLoader {
	public final BaseJsonReader jsonReader;

	public VersionedModelLoader (final ModelConverter.SceneConverter converter) {
		super(converter);
		this.jsonReader = new JsonReader();
	}

	@Override
	public Object parse(final ContentDescriptor content) {
		final ModelData modelData;
		if (content.content != null) {
			final JsonValue root = jsonReader.parse(new ByteArrayInputStream(((String) content.content).getBytes()));
			{
				modelData = new ModelData(content);
				modelData.minorVersion = 0;
				modelData.majorVersion = 0;
				// A missing version reads as 0. A version outside 0 to 3 matches no case, so
				// modelData is returned with no materials added here and both version fields at 0.
				int modelVersion = root.getInt("version", 0);
				switch (modelVersion) {
				case 1: {
					final IndexedGeometryLoader loader = new IndexedGeometryLoader(new ArrayMaterialLoader(), (ModelBinaryData) content.source,
							root );
					loader.addMaterials(modelData);
					break;
				}
				case 2: {
					final ThreeDxModelLoader loader = new ThreeDxModelLoader(
							new G3djMaterialLoader(), (ModelBinaryData) content.source,
							root);
					loader.addMaterials(modelData);
					break;
				}
				// Version 0, also the value used when version is missing, shares this branch with
				// 3. With a header, the version 2 loaders are used; without one, as in
				// {"version":3}, the StringGeometryLoader is used.
				case 0:
				case 3: {
					// these versions pick the format from the presence of a header
					if (root.get("header") != null) {
						final ThreeDxModelLoader loader = new ThreeDxModelLoader(
								new G3djMaterialLoader(), (ModelBinaryData) content.source,
								root);
						loader.addMaterials(modelData);
					} else {
						final StringGeometryLoader loader = new StringGeometryLoader(
								new ThreeJsMaterialLoader(), (ModelBinaryData) content.source,
								root);
						loader.addMaterials(modelData);
					}
				}
				}
			}
		} else {
			modelData = null;
		}
		return modelData;
	}

}
