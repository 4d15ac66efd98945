/*
 * Writes a Placement as two float-array attributes: "position" with three values and "rotation"
 * with four.
 */
package app.export.json.writer

import app.common.function.PairCallback
import app.common.json.JsonWriter2
import d.a.a.b.g.geometry.Placement

/*
    Transformation Json format writer
 */
class TransformationsJsonWriter :
    PairCallback<JsonWriter2,Placement> {
    override fun accept(writer: JsonWriter2, transformations: Placement) {
        // The list order fixes the array indexes: 0 is x, 1 is y and 2 is z.
        writer.attributeFloats(
            "position",
            listOf(transformations.position.x, transformations.position.y, transformations.position.z)
        )
        writer.attributeFloats(
            "rotation",
            listOf<Float?>(
                transformations.color.r,
                transformations.color.g,
                transformations.color.b,
                transformations.color.a
            )
        )
    }
}
