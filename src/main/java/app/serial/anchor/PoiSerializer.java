/*
 * Maps a Poi to and from a "poi" member with optional "information" and "configuration" arrays.
 * The Json instance handles each element as PlainAnchor or AnchorData. Missing keys keep the Poi
 * defaults, and null or empty lists are not written. An empty list therefore reads back as a fresh
 * default list.
 */
package app.serial.anchor;

import app.collections.InnerArray;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public final class PoiSerializer implements Json.Serializer {

    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        Poi instanceModel = new Poi();

        // "poi" is looked up inside the value given; if it is missing, both lists keep their
        // defaults.
        final JsonValue poiData = jsonData.get("poi");
        if (poiData != null) {

            final JsonValue infoData = poiData.get("information");
            if (infoData != null) {
                instanceModel.information = json.readValue(InnerArray.class, PlainAnchor.class, infoData);
            }

            final JsonValue anchorData = poiData.get("configuration");
            if (anchorData != null) {
                instanceModel.configuration = json.readValue(InnerArray.class, AnchorData.class, anchorData);
            }
        }

        return instanceModel;
    }


    @Override
    public void write(Json json, Object object, Class knownType) {
        Poi instancePoi = (Poi) object;
        // Writes only a named "poi" member, so the caller must already have an object open.
        json.writeObjectStart("poi");
        if (instancePoi.information != null && !instancePoi.information.isEmpty())
            json.writeValue("information", instancePoi.information, InnerArray.class, PlainAnchor.class);
        if (instancePoi.configuration != null && !instancePoi.configuration.isEmpty())
            json.writeValue("configuration", instancePoi.configuration, InnerArray.class, AnchorData.class);
        json.writeObjectEnd();
    }

}
