/*
 * Converts an AnchorSet to and from an "anchor" member holding an optional "female" array of
 * AnchorPoint and an optional "male" Location. Missing keys leave female as the default empty
 * Array and male as null.
 */
package app.serial.anchorset;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public final class AnchorSetSerializer implements Json.Serializer {
    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        AnchorSet model = new AnchorSet();
        final JsonValue anchor = jsonData.get("anchor");
        if (anchor != null) {
            final JsonValue femalePart = anchor.get("female");
            if (femalePart != null) {
                model.female = json.readValue(Array.class, AnchorPoint.class, femalePart);
            }
            final JsonValue male = anchor.get("male");
            if (male != null) {
                model.male = json.readValue(Location.class, male);
            }
        }
        return model;
    }


    @Override
    public void write(Json json, Object object, Class knownType) {
        AnchorSet model = (AnchorSet) object;
        // Like PoiSerializer, this writes a named member, so an enclosing object must already be
        // open.
        json.writeObjectStart("anchor");
        final Array<AnchorPoint> female = model.female;
        if (female != null && female.size > 0)
            json.writeValue("female", model.female, Array.class, AnchorPoint.class);
        // male is written only when it has at least one name; otherwise the key is dropped, and
        // read gives back male null.
        if (model.male != null && model.male.names != null && model.male.names.size > 0) {
            // The wrapping object receives LocationSerializer's "location" member, and read passes
            // this object to readValue.
            json.writeObjectStart("male");
            json.writeValue(model.male, Location.class);
            json.writeObjectEnd();
        }
        json.writeObjectEnd();
    }

}
