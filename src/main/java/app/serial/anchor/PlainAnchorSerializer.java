/*
 * Reads and writes a PlainAnchor only through EntityRecord's static read and write helpers. write
 * wraps those fields in its own JSON object, and read expects that object.
 */
package app.serial.anchor;

import app.scene.serial.EntityRecord;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public final class PlainAnchorSerializer implements Json.Serializer{

    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        PlainAnchor d = new PlainAnchor();
        EntityRecord.read(json, jsonData, d);
        return d;
    }

    @Override
    public void write(Json json, Object value, Class knownType) {
        PlainAnchor object = (PlainAnchor) value;
        json.writeObjectStart();
        EntityRecord.write(json, object);
        json.writeObjectEnd();
    }

}
