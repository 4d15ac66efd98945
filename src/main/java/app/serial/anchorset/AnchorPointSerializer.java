/*
 * Reads an AnchorPoint from one JSON object: entity fields, a Location and an optional "SYMMETRY"
 * array of three numbers. It writes the same parts back into a single object.
 */
package app.serial.anchorset;

import app.scene.serial.EntityRecord;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public final class AnchorPointSerializer implements Json.Serializer {
    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        AnchorPoint a = new AnchorPoint();

        EntityRecord.read(json, jsonData, a);

        // Location is read from this same object rather than a nested key, so its fields sit
        // beside the entity fields.
        a.location = json.readValue(Location.class, jsonData);

        JsonValue mirror = jsonData.get("SYMMETRY");
        if (mirror != null) {
            // Only indices 0, 1 and 2 are read; any further entries are ignored.
            a.symmetry = new Vector3(
                    mirror.getFloat(0),
                    mirror.getFloat(1),
                    mirror.getFloat(2));
        }

        return a;
    }

    @Override
    public void write(Json json, Object value, Class knownType) {
        AnchorPoint object = (AnchorPoint) value;
        json.writeObjectStart();
        EntityRecord.write(json, object);
        // Written without a name into the open object; LocationSerializer adds a "location" member
        // here, matching how read takes Location from this object.
        json.writeValue(object.location, Location.class);
        // A null symmetry writes no key, which read turns back into null.
        if (object.symmetry != null) {
            json.writeArrayStart("SYMMETRY");
            json.writeValue(object.symmetry.x);
            json.writeValue(object.symmetry.y);
            json.writeValue(object.symmetry.z);
            json.writeArrayEnd();
        }
        json.writeObjectEnd();
    }
}
