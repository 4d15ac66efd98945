/*
 * Maps one server record to a single catalog_lang_links row: id, catalog_id and lang_id are read
 * with getLong, while fallback_lang_id goes through getLongOrNull and so may be stored as null.
 */
package app.cache.tables2

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap

internal object CatalogLangLinkMapper : io.reactivex.rxjava3.functions.Function<ValueMap, TableValues> {
    override fun apply(valueMap: ValueMap): TableValues {
        val values = TypedContentValues()
        val rows: MutableList<TypedContentValues> = ArrayList<TypedContentValues>()
        values.putLong("_id", valueMap.getLong("id"))
        values.putLong("catalog_id", valueMap.getLong("catalog_id"))
        values.putLong("lang_id", valueMap.getLong("lang_id"))
        values.putLong("fallback_lang_id", valueMap.getLongOrNull("fallback_lang_id"))
        rows.add(values)
        return TableValues("catalog_lang_links", rows)
    }
}
