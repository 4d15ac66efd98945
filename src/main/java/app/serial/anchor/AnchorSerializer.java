package app.serial.anchor;

import app.scene.serial.EntityRecord;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.List;

public final class AnchorSerializer implements Json.Serializer {
    @Override
    public Object read(Json json, JsonValue jsonData, Class type) {
        AnchorData data = new AnchorData();
        EntityRecord.read(json, jsonData, data);

        //load the primary reference id(s)
        if (jsonData.get("anchor_id").isArray()) {
            // An array value is read into the list as given, so an empty array leaves the list
            // empty.
            data.anchorIds = json.readValue("anchor_id", ArrayList.class, jsonData);
        } else {
            //a single id
            String aid = json.readValue("anchor_id", String.class, jsonData);
            // A scalar id is wrapped in a list of one, so callers always get a list.
            data.anchorIds = new ArrayList<String>();
            data.anchorIds.add(aid);
        }

        //a poi without anchor ids counts as a shade poi as well
        data.shadePoi = jsonData.getBoolean("isShadePoi", false)
                || data.anchorIds.isEmpty();
        return data;
    }

    @Override
    public void write(Json json, Object object, Class knownType) {
        AnchorData obj = (AnchorData) object;
        json.writeObjectStart();
        EntityRecord.write(json, obj);
        // The ids are always written as an array, even when read from a single value; shadePoi is
        // written as well, flagged is not.
        json.writeValue("anchor_id", obj.anchorIds, List.class, String.class);
        json.writeValue("isShadePoi", obj.shadePoi);
        json.writeObjectEnd();
    }
}
