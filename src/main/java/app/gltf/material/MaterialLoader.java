/*
 * Base for loaders that turn some content type into a Material2 list, with a shared alpha-mode
 * parser.
 */
package app.gltf.material;

import app.collections.InnerArray;
import model.params.Factory;
import model.data.material.Material2;

public abstract class MaterialLoader <P extends Factory, DataContent>{

	public enum AlphaMode {
		ALPHA_NONE, ALPHA_MODE_DEFAULT, ALPHA_MODE_ADD, ALPHA_MODE_MULT
	}

	/**
	 * Case-insensitive: "add" and "Mult" both match, any other string gives ALPHA_MODE_DEFAULT,
	 * ALPHA_NONE is never returned, and null throws.
	 */
	public static AlphaMode parseAlphaMode(final String name) {
		if (name.equalsIgnoreCase("ADD"))
			return AlphaMode.ALPHA_MODE_ADD;
		else if (name.equalsIgnoreCase("MULT"))
			return AlphaMode.ALPHA_MODE_MULT;
		return AlphaMode.ALPHA_MODE_DEFAULT;
	}

	public abstract InnerArray<Material2> load(DataContent materialContetns, P parserParameters, int fsm);
}
