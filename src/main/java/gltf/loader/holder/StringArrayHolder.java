package gltf.loader.holder;

import app.collections.InnerArray;
import app.assets.Asset;
import app.assets.descriptors.AssetDescriptor2;

/**
 * The descriptor argument is not stored.
 */
public class StringArrayHolder implements Asset {

	public String name;
	public InnerArray<String> values;

	public StringArrayHolder(final AssetDescriptor2 descriptor, final String name, final InnerArray<String> values) {
		this.name = name;
		this.values = values;
	}

	/**
	 * Clears the entries but keeps the array and its size.
	 */
	@Override public void dispose() {
		for (int i = 0; i < values.size; ++i) {
			values.set(i, null);
		}
	}

}
