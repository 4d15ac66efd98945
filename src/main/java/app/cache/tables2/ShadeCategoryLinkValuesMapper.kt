/*
 * Maps each server row to exactly one shade_category_links insert, renaming id to _id and copying
 * shade_id and shade_category_id.
 */
package app.cache.tables2

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

object ShadeCategoryLinkValuesMapper : Function<ValueMap, TableValues> {
    override fun apply(row: ValueMap): TableValues {
        val linkValues = TypedContentValues()
        val contentValues = ArrayList<TypedContentValues>()
        // All three ids are read with getLong, not with the nullable getter that the capture link
        // mapper uses.
        linkValues.putLong("_id", row.getLong("id"))
        linkValues.putLong("shade_id", row.getLong("shade_id"))
        linkValues.putLong(
                "shade_category_id",
                row.getLong("shade_category_id")
        )
        contentValues.add(linkValues)
        return TableValues("shade_category_links", contentValues)
    }
}
