/*
 * Maps one server row to exactly one category_capture_links insert. It renames id to _id and
 * copies category_id and capture_id. As an RxJava Function, it can be passed straight to
 * Flowable.map.
 */
package app.cache.tables2

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

object CaptureLinkValuesMapper : Function<ValueMap, TableValues> {
    override fun apply(row: ValueMap): TableValues {
        val linkValues = TypedContentValues()
        val contentValues = ArrayList<TypedContentValues>()
        // Absent keys are written as null through getLongOrNull rather than rejected.
        linkValues.putLong("_id", row.getLongOrNull("id"))
        linkValues.putLong(
                "category_id", row.getLongOrNull("category_id")
        )
        linkValues.putLong(
                "capture_id", row.getLongOrNull("capture_id")
        )
        contentValues.add(linkValues)
        return TableValues("category_capture_links", contentValues)
    }
}
