/*
 * Exposes one libGDX JsonReader through its BaseJsonReader type.
 */
package gltf.json;

import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonReader;

public class JsonParser {


    public final BaseJsonReader reader = new JsonReader();

}
