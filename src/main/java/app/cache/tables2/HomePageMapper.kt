/*
 * Turns one server home page map into rows for homepages and homepage_shortcuts. It always emits
 * those two TableValues in that order, and the shortcut list is empty when the page has none. Each
 * shortcut's title and subtitle are read through TranslatedRow with the translation choice of the
 * catalog named by its catalog_id.
 */
package app.cache.tables2

import android.provider.BaseColumns
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.common.ScalePolicy as PhotoStyle
import app.data.cached.DataLayerManager
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function

object HomePageMapper :
    Function<ValueMap, Flowable<TableValues>> {

    override fun apply(page: ValueMap): Flowable<TableValues> {
        val shortcuts = ArrayList<TypedContentValues>()
        val pages = ArrayList<TypedContentValues>()

        val vpage = TypedContentValues()
        vpage.putLong(BaseColumns._ID, page.getLongOrNull("id"))
        vpage.putLong("position", page.getLong("position"))
        vpage.putString("name", page.getNonBlankString("name"))
        pages.add(vpage)

        page.getMapList("shortcuts").forEach {
            val shortcut = TypedContentValues()
            val valueMap = ValueMap(it, false)
            // A shortcut without catalog_id throws here, and the exception ends the mapped
            // Flowable with an error.
            val catalogId = requireNotNull(valueMap.getLongOrNull("catalog_id")) { "Cannot ready catalog id !" }
            val translationChoice =
                DataLayerManager.instance!!.catalogs.fetchCatalog(catalogId).translationChoice
            val tData =
                CacheTable.TranslatedRow(translationChoice, valueMap)
            shortcut.putLong(BaseColumns._ID, valueMap.getLongOrNull("id"))
            shortcut.putString("title", tData.getStringOrNull("title"))
            shortcut.putString("subtitle", tData.getStringOrNull("subtitle"))
            // A missing policy defaults to FIT_CENTER's server value.
            shortcut.putString("photo_scale_policy", PhotoStyle.safeFromValue(
                valueMap.getStringOr("photo_scale_policy", PhotoStyle.FIT_CENTER.serverValue())).serverValue())
            // The link to the page comes from each shortcut's own homepage_id, not from the page's
            // id above.
            shortcut.putLong("homepage_id",  valueMap.getLongOrNull("homepage_id"))
            shortcut.putLong("category_id",  valueMap.getLongOrNull("category_id"))
            shortcuts.add(shortcut)
        }
        return Flowable.just(TableValues("homepages", pages), TableValues("homepage_shortcuts", shortcuts))
    }
}
