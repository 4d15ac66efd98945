/*
 * Turns one server row into a single-row insert for predefined_projects, copying id into _id and
 * carrying catalog_id and reference unchanged; the keys match the columns PredefinedProjectsTable
 * creates.
 */
package app.cache.tables2

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

object PredefinedProjectsMapper : Function<ValueMap, TableValues> {
    override fun apply(row: ValueMap): TableValues {
        val values = TypedContentValues()
        val list = ArrayList<TypedContentValues>()
        values.putLong("_id", row.getLongOrNull("id"))
        values.putLong("catalog_id", row.getLongOrNull("catalog_id"))
        values.putString("reference", row.getStringOrNull("reference"))
        list.add(values)
        return TableValues("predefined_projects", list)
    }
}
