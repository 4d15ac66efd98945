/*
 * Turns the results of one furniture search response into TempRawData rows, one per result. Each
 * row is tied to the category whose id CategoryTreeMapper stored in the call's payload under
 * CATEGORY_KEY.
 */
package app.sync.furniture

import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import io.reactivex.rxjava3.functions.Function

/**
 * Maps a Home by Me search response into the temporary raw product table.
 */
class SearchResultMapper(
    val call: ApiCall,
) : Function<Any, TableValues> {
    override fun apply(json: Any): TableValues {
        val root = json as ValueMap
        val contentValues: MutableList<TypedContentValues> = ArrayList()
        // The cast throws if the payload holds no Long under CATEGORY_KEY, so the call must carry
        // that key as CategoryTreeMapper sets it.
        val category_id: Long = call.payload["CATEGORY_KEY"] as Long
        // An empty results list yields a TableValues with no rows.
        for (furnitureEntry in root.getMapList("results")) {
            val m_furniture = ValueMap(furnitureEntry, false)

            val furnitureKeys = TypedContentValues()
            // The product id may be null here, since it is read with getLongOrNull.
            furnitureKeys.putLong("raw_long_1", m_furniture.getLongOrNull("id"))
            furnitureKeys.putLong("raw_long_2", category_id)
            furnitureKeys.putString("raw_string_1", m_furniture.getNonBlankString("reference"))
            furnitureKeys.putString("raw_string_2", m_furniture.getNonBlankString("name_object"))
            furnitureKeys.putString("raw_string_3", m_furniture.getNonBlankString("commercialDescription"))
            furnitureKeys.putString("raw_string_4", m_furniture.getNonBlankString("bm3UUID"))
            contentValues.add(furnitureKeys)
        }
        return TableValues("TempRawData", contentValues)
    }
}
