/*
 * Reads and writes an entity's id, name, position and rotation as libGDX JSON. Position and
 * rotation are float arrays under POSITION and ROTATION.
 */
package app.scene.serial;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;

public class EntityRecord {

    public String id, name;

    public Vector32 position;

    public Quaternion2 rotation;

    public static void read(Json json, JsonValue root, EntityRecord entity) {

        entity.id = json.readValue("id", String.class, root);
        entity.name = json.readValue("name", String.class, root);

        // If the array is missing, root.get returns null and the next line throws a
        // NullPointerException.
        final JsonValue positionValues = root.get("POSITION");

        entity.position = new Vector32(positionValues.getFloat(0), positionValues.getFloat(1), positionValues.getFloat(2));

        final JsonValue rotationValues = root.get("ROTATION");

        // Elements 0 to 3 follow the x, y, z, w order that write emits.
        entity.rotation = new Quaternion2(rotationValues.getFloat(0), rotationValues.getFloat(1), rotationValues.getFloat(2), rotationValues.getFloat(3));

    }

    public static void write(Json json, EntityRecord entity) {

        // Fields are written by name, so the caller must already have opened a JSON object. read
        // looks fields up by name, so their order here need not match.
        json.writeArrayStart("POSITION");

        json.writeValue(entity.position.x);
        json.writeValue(entity.position.y);
        json.writeValue(entity.position.z);

        json.writeArrayEnd();

        json.writeArrayStart("ROTATION");

        json.writeValue(entity.rotation.x);
        json.writeValue(entity.rotation.y);
        json.writeValue(entity.rotation.z);
        json.writeValue(entity.rotation.w);

        json.writeArrayEnd();

        json.writeValue("id", entity.id);
        json.writeValue("name", entity.name);

    }

}
