/*
 * Stores a Location's names as a "location" string array member. write emits only that member, so
 * an object must be open. read takes the member from the object it is handed.
 */
package app.serial.anchorset;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public final class LocationSerializer implements Json.Serializer {
    @Override
    @SuppressWarnings("unchecked")
    public Object read(Json json, JsonValue jsonData, Class type) {
        Location l = new Location();
        Array<String> names = json.readValue(Array.class, String.class, jsonData.get("location"));
        l.names = names;
        return l;
    }

    @Override
    public void write(Json json, Object object, Class knownType) {
        json.writeValue("location", ((Location) object).names, Array.class, String.class);
    }
}
