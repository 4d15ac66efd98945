/*
 * Base for part writers. Subclasses call writePartFields from their accept to emit four common
 * attributes, and they supply the keys for the part id and the compatibility target id through two
 * abstract properties.
 */
package app.export.json.writer

import app.common.function.PairCallback
import app.common.json.JsonWriter2
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart

/*
    furniture Part json writer
 */
abstract class FurniturePartJsonWriter<T : FurniturePart> :
    PairCallback<JsonWriter2,T> {
    fun writePartFields(writer: JsonWriter2, part: T) {
        writer.attributeLong("relationship_id", part.relationship().id())
        writer.attributeLong("parent_id", part.relationship().location().parentId)
        writer.attributeLong(partIdKey, part.id())
        writer.attributeLong(locationIdKey, part.relationship().compatibility().targetId)
    }

    abstract val partIdKey: String
    abstract val locationIdKey: String
}
