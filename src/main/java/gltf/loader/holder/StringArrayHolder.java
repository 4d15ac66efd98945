/*
 * Asset that holds a named array of strings together with the descriptor that produced it.
 */
package gltf.loader.holder;

import app.collections.InnerArray;
import app.assets.Asset;
import app.assets.descriptors.AssetDescriptor2;

public class StringArrayHolder implements Asset {

	/**
	 * The asset descriptor that produced these strings.
	 */
	public final AssetDescriptor2 source;
	public String name;
	public InnerArray<String> values;

	public StringArrayHolder(final AssetDescriptor2 descriptor, final String name, final InnerArray<String> values) {
		this.source = descriptor;
		this.name = name;
		this.values = values;
	}

	@Override
	public AssetDescriptor2 getDescriptor() {
		return source;
	}

	@Override public void dispose() {
		// Disposing clears each slot to null but leaves the array's size and the name unchanged.
		for (int i = 0; i < values.size; ++i) {
			values.set(i, null);
		}
	}

}
