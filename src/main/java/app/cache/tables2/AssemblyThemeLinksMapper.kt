/*
 * Turns one server row into a single-row insert for assembly_theme_links, renaming the server's id
 * and accessorization_* keys to the local _id, theme_id and location_id columns, while
 * accessory_id keeps its name.
 */
package app.cache.tables2

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import io.reactivex.rxjava3.functions.Function

object AssemblyThemeLinksMapper : Function<ValueMap, TableValues> {
    override fun apply(row: ValueMap): TableValues {
        val list = ArrayList<TypedContentValues>()
        val values = TypedContentValues()
        values.putLong("_id", row.getLongOrNull("id"))
        values.putLong("theme_id", row.getLongOrNull("accessorization_theme_id"))
        values.putLong("location_id", row.getLongOrNull("accessorization_location_id"))
        values.putLong("accessory_id", row.getLongOrNull("accessory_id"))
        list.add(values)
        // The table name matches the one AssemblyThemeLinksTable creates.
        return TableValues("assembly_theme_links", list)
    }
}
