/*
 * Holds one JsonReader instance created together with the holder.
 */
package gltf.loader.holder;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonReader;

public class JsonReaderHolder {

	public final BaseJsonReader reader = new JsonReader();

}
