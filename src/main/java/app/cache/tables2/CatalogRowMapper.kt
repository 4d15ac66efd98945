/*
 * Converts one catalog record, given as a ValueMap, into a one-row TableValues for the "catalogs"
 * table. It first queries the LANGS data layer three times: for the name of the catalog's default
 * language, for each (language, locale) pair linked to the catalog, and for the names of those
 * languages. From those results and the user's language code it picks a TranslationChoice. If no
 * choice can be made, it reuses the choice stored on the cached catalog. A TranslatedRow built on
 * that choice supplies the localized text fields, while enum-like fields are normalized through
 * safeFromValue(...).serverValue(), and flags and numbers are copied with defaults.
 */
package app.cache.tables2

import app.cache.tables2.CacheTable.TranslatedRow
import app.common.ScalePolicy
import app.data.cached.DataLayerManager
import app.database.tables.TableValues
import app.database.tables.TypedContentValues
import app.database.tables.ValueMap
import app.datalayer.cached.LangData
import app.datalayer.cached.UserInfosData
import com.google.common.base.Joiner
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import com.talrerel.osmose.core.model.objects.server.TranslationAvailableLanguage
import io.reactivex.rxjava3.functions.Function

/** Translate catalog format.  */
object CatalogRowMapper : Function<ValueMap, TableValues> {
    /**
     * Throws when the record has no "id", when the data layer manager instance is null, or when no
     * translation can be chosen and the catalog fallback below also fails.
     */
    override fun apply(catalog: ValueMap): TableValues {
        val result = TypedContentValues()
        val rows = ArrayList<TypedContentValues>()
        // The record id is mandatory: a missing "id" ends the mapping here with a
        // NullPointerException.
        val id = catalog.getLongOrNull("id")!!
        val defaultLangId = catalog.getLongOrNull("default_lang_id")
        // Stays null without default_lang_id. Otherwise it is the column-1 value of the first row
        // loaded for that single id, or null when the query returns no row.
        val defaultLangName = defaultLangId?.run {
            val langData = DataLayerManager.instance!!.getDataLayer(
                DataLayerManager.DataLayerType.LANGS
            ) as LangData
            langData.manager.storage.catalogView()
                .setActions()
                .loadSets(setOf(this))
                .use { row ->
                    if (row.moveToNext()) {
                        // Column 1 holds the language name and column 0 its id, the same layout
                        // that langNames reads further down.
                        row.getStringOrNull(1)
                    } else {
                        null
                    }
                }
        }
        // One lookup of the LANGS layer serves both of the following queries.
        val langDataLayer = DataLayerManager.instance!!
            .getDataLayer(DataLayerManager.DataLayerType.LANGS) as LangData
        // The LinkedHashSet drops repeated language ids and keeps first-seen order. A language
        // linked to several locales is therefore looked up only once.
        val langIds = LinkedHashSet<Long>()
        val langs = ArrayList<Pair<Long?, Long?>>()
        langDataLayer.manager.storage.catalogView()
            .setActions()
            .loadSet(id)
            .use { row ->
                while (row.moveToNext()) {
                    // Each row from loadSet(id) carries a language id in column 0 and a locale id
                    // in column 1. Both are read as nullable objects.
                    val langId = row.getLongObject(0)
                    val localeId = row.getLongObject(1)
                    if (langId != null) {
                        langIds.add(langId)
                    }
                    // The pair is kept even when langId is null, so availableLanguages gets one
                    // entry per linked row, duplicates included.
                    langs.add(Pair(langId, localeId))
                }
            }
        // Maps language id to name. If the query returns the same id twice, the later row
        // overwrites the earlier one.
        val langNames = LinkedHashMap<Long, String>()
        langDataLayer.manager.storage.catalogView()
            .setActions()
            .loadSets(langIds)
            .use { row ->
                while (row.moveToNext()) {
                    // These are the non-null getters, unlike the getLongObject calls in the
                    // previous query.
                    langNames[row.getLong(0)] = row.getString(1)
                }
            }
        val availableLanguages =
            ArrayList<TranslationAvailableLanguage>()
        for (lang in langs) {
            val id = lang.first
            // The name is null when the id is null or when no name was loaded for it. For example,
            // the pair (7, 3) with 7 absent from langNames yields
            // TranslationAvailableLanguage(null, 7, 3).
            val langName = if (id != null) langNames[id] else null
            availableLanguages.add(
                TranslationAvailableLanguage(
                    langName,
                    id,
                    lang.second)
            )
        }
        val userInfosLayer = checkNotNull(
            DataLayerManager.instance!!
                .getDataLayer(DataLayerManager.DataLayerType.USER_INFOS)
                    as UserInfosData)
        // A null language code is passed on as an empty string rather than null.
        val localLangCode = userInfosLayer.getLanguageCode()
        var translationChoice =
            TranslationChoice.chooseTranslations(availableLanguages, defaultLangName, localLangCode.orEmpty())
        // Fallback when chooseTranslations returns null: the choice comes from the catalog already
        // cached under "catalog_id". requireNotNull throws IllegalArgumentException when that key
        // is absent, and the `!!` throws when fetchCatalog finds nothing.
        if (translationChoice == null) {
            val catalogId = catalog.getLongOrNull("catalog_id")
            requireNotNull(catalogId) { "Cannot ready catalog id !" }
            val catalogDataLayer = DataLayerManager.instance!!.catalogs
            val existingCatalog = catalogDataLayer.fetchCatalog(catalogId)!!
            translationChoice = existingCatalog.translationChoice
        }
        // Text fields below are read through this translated view. Ids, flags, numbers and
        // enum-like fields are read from the raw catalog map.
        val translatedCatalog = TranslatedRow(translationChoice, catalog)
        // Any exception while reading or parsing measurement_system, including a missing value,
        // falls back to METRIC. This keeps the NOT NULL column filled.
        val measurementSystem = try {
            MeasurementSystem.safeFromValue(
                translatedCatalog.getString("measurement_system")
            )
        } catch (e: Exception) {
            MeasurementSystem.METRIC
        }
        result.putLong("_id", id)
        result.putString("name", translatedCatalog.getStringOrNull("name"))
        result.putString("short_name", translatedCatalog.getStringOrNull("short_name"))
        result.putString("description", translatedCatalog.getStringOrNull("description"))
        // Known tabs are converted to their server values and joined with commas. An unknown tab
        // makes safeFromValue throw IllegalArgumentException and is left out, so a list made only
        // of unknown tabs, or an empty list, stores "".
        val tabs = ArrayList<String>()
        for (tab in catalog.getStringList("furniture_description_tabs")) {
            try {
                val serverTab = FurnitureDescTabs.ServerTabs.safeFromValue(tab).serverValue()
                tabs.add(serverTab)
            } catch (e: IllegalArgumentException) {
                // Unknown tabs are skipped
            }
        }
        result.putString(
            "furniture_description_tabs",
            Joiner.on(",").join(tabs))
        // A missing visualization_mode is replaced by USE_COMPANY_VALUE's server value before
        // normalization, so the stored value always comes from serverValue().
        result.putString(
            "visualization_mode",
            Mode3d.safeFromValue(
                catalog.getStringOr(
                    "visualization_mode",
                    Mode3d.USE_COMPANY_VALUE.serverValue()
                )
            ).serverValue()
        )
        result.putLong("company_id", catalog.getLongOrNull("company_id"))
        // Before parsing, each scale policy has its kind-specific text removed, so a value of the
        // form catalog_<policy> is parsed as <policy>. replace strips every occurrence, not only a
        // leading one, and an absent key gives "".
        result.putString(
            "catalog_photo_style",
            ScalePolicy.safeFromValue(
                catalog.getStringOrEmpty("catalog_photo_scale_policy").replace("catalog_", "")
            ).serverValue()
        )
        // The plain photo scale policy is parsed as is, with no text removed.
        result.putString(
            "photo_style",
            ScalePolicy.safeFromValue(catalog.getStringOrEmpty("photo_scale_policy")).serverValue()
        )
        result.putString(
            "shades_photo_style",
            ScalePolicy.safeFromValue(
                catalog.getStringOrEmpty("shades_photo_scale_policy").replace("shades_", "")
            ).serverValue()
        )
        result.putString(
            "accessories_photo_style",
            ScalePolicy.safeFromValue(
                catalog.getStringOrEmpty("accessories_photo_scale_policy").replace("accessories_", "")
            ).serverValue()
        )
        result.putString(
            "shade_categories_photo_style",
            ScalePolicy.safeFromValue(
                catalog.getStringOrEmpty("shade_categories_photo_scale_policy").replace("shade_category_", "")
            ).serverValue()
        )
        result.putString("x", translatedCatalog.getStringOrNull("x"))
        result.putString("y", translatedCatalog.getStringOrNull("y"))
        result.putString("z", translatedCatalog.getStringOrNull("z"))
        // Starts from the application's default currency text. keyToSearch must be set before
        // reading preferredItemData, because that property depends on the key currently stored on
        // translatedCatalog.
        var currency = Model.instance().text(Strings.CURRENCY_DEFAULT)
        translatedCatalog.keyToSearch = "currency"
        val currencyFromCompany = translatedCatalog.preferredItemData
        if (currencyFromCompany != null) {
            // getStringOr falls back to the current default when the key is absent. The null check
            // guards against a null result from it.
            val companyCurrency = currencyFromCompany.getStringOr(translatedCatalog.keyToSearch, currency)
            if (companyCurrency != null) {
                currency = companyCurrency
            }
        }
        result.putString("currency", currency)
        result.putLong("primary_category", catalog.getLongOrNull("primary_category_id"))
        result.putLong("secondary_category", catalog.getLongOrNull("secondary_category_id"))
        result.putBoolean("datasheet", catalog.getBooleanOr("datasheet", false))
        result.putBoolean("extended_cells", catalog.getBooleanOr("extended_cells", false))
        // Uses the same keyToSearch pattern as currency. The coefficient stays 1.0 when there is
        // no preferred data or it holds no decimal under the key. The BigDecimal is narrowed to a
        // Double.
        var priceCoefficient = 1.0
        translatedCatalog.keyToSearch = "price_coefficient"
        val priceCoefficientFromCompany = translatedCatalog.preferredItemData
        if (priceCoefficientFromCompany != null) {
            val bigDecimalOfZero = priceCoefficientFromCompany.getBigDecimal(translatedCatalog.keyToSearch)
            if (bigDecimalOfZero != null) {
                priceCoefficient = bigDecimalOfZero.toDouble()
            }
        }
        result.putDouble("price_coefficient", priceCoefficient)
        // Option strings and option numbers are both stored as text, through getNonBlankString.
        result.putString("option_string_1", catalog.getNonBlankString("option_string_1"))
        result.putString("option_string_2", catalog.getNonBlankString("option_string_2"))
        result.putString("option_string_3", catalog.getNonBlankString("option_string_3"))
        result.putString("option_string_4", catalog.getNonBlankString("option_string_4"))
        result.putString("option_string_5", catalog.getNonBlankString("option_string_5"))
        result.putString("option_number_1", catalog.getNonBlankString("option_number_1"))
        result.putString("option_number_2", catalog.getNonBlankString("option_number_2"))
        result.putString("option_number_3", catalog.getNonBlankString("option_number_3"))
        result.putString("option_number_4", catalog.getNonBlankString("option_number_4"))
        result.putString("option_number_5", catalog.getNonBlankString("option_number_5"))
        // Parametric bounds are copied as nullable doubles, so missing values stay null in their
        // REAL columns.
        result.putDouble("parametric_depth_default", catalog.getDoubleOrNull("parametric_depth_default"))
        result.putDouble("parametric_depth_max", catalog.getDoubleOrNull("parametric_depth_max"))
        result.putDouble("parametric_depth_min", catalog.getDoubleOrNull("parametric_depth_min"))
        result.putDouble("parametric_height_default", catalog.getDoubleOrNull("parametric_height_default"))
        result.putDouble("parametric_height_max", catalog.getDoubleOrNull("parametric_height_max"))
        result.putDouble("parametric_height_min", catalog.getDoubleOrNull("parametric_height_min"))
        result.putDouble("parametric_width_default", catalog.getDoubleOrNull("parametric_width_default"))
        result.putDouble("parametric_width_max", catalog.getDoubleOrNull("parametric_width_max"))
        result.putDouble("parametric_width_min", catalog.getDoubleOrNull("parametric_width_min"))
        result.putDouble("parametric_door_max_width", catalog.getDoubleOrNull("parametric_door_max_width"))
        result.putDouble("parametric_door_min_width", catalog.getDoubleOrNull("parametric_door_min_width"))
        // Every sorting-order field goes through the same step: the value, or "" when absent, is
        // normalized with SortingOrder.safeFromValue and stored as its server value.
        result.putString(
            "accessory_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("accessory_order")).serverValue()
        )
        result.putString(
            "location_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("location_order")).serverValue()
        )
        result.putString(
            "assembly_theme_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("assembly_theme_order")).serverValue()
        )
        result.putString(
            "capture_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("capture_order")).serverValue()
        )
        result.putString(
            "category_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("category_order")).serverValue()
        )
        result.putString(
            "dressing_theme_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("dressing_theme_order")).serverValue()
        )
        result.putString(
            "furniture_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("furniture_order")).serverValue()
        )
        result.putString(
            "furniture_variant_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("furniture_variant_order")).serverValue()
        )
        result.putString(
            "shade_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("shade_order")).serverValue()
        )
        result.putString(
            "shade_category_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("shade_category_order")).serverValue()
        )
        result.putString(
            "tag_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("tag_order")).serverValue()
        )
        result.putString(
            "video_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("video_order")).serverValue()
        )
        result.putString(
            "zone_order",
            SortingOrder.safeFromValue(catalog.getStringOrEmpty("zone_order")).serverValue()
        )
        // Each search filter contributes two columns: an enabled flag that defaults to false, and
        // a label read from the translated row.
        result.putBoolean("x_search_enabled", catalog.getBooleanOr("x_search_enabled", false))
        result.putString("x_search_name", translatedCatalog.getStringOrNull("x_search_name"))
        result.putBoolean("y_search_enabled", catalog.getBooleanOr("y_search_enabled", false))
        result.putString("y_search_name", translatedCatalog.getStringOrNull("y_search_name"))
        result.putBoolean("z_search_enabled", catalog.getBooleanOr("z_search_enabled", false))
        result.putString("z_search_name", translatedCatalog.getStringOrNull("z_search_name"))
        result.putBoolean("name_search_enabled", catalog.getBooleanOr("name_search_enabled", false))
        result.putString("name_search_name", translatedCatalog.getStringOrNull("name_search_name"))
        result.putBoolean("reference_search_enabled", catalog.getBooleanOr("reference_search_enabled", false))
        result.putString("reference_search_name", translatedCatalog.getStringOrNull("reference_search_name"))
        result.putBoolean("collection_search_enabled", catalog.getBooleanOr("collection_search_enabled", false))
        result.putString("collection_search_name", translatedCatalog.getStringOrNull("collection_search_name"))
        result.putBoolean("provider_search_enabled", catalog.getBooleanOr("provider_search_enabled", false))
        result.putString("provider_search_name", translatedCatalog.getStringOrNull("provider_search_name"))
        result.putString("measurement_system", measurementSystem.serverValue())
        // Both language columns come from the choice in effect, whether chooseTranslations
        // computed it or it was taken from the cached catalog.
        result.putString("language_preferred", translationChoice.preferredLanguage())
        result.putString("language_fallback", translationChoice.fallbackLanguage())
        result.putString("cart_url", translatedCatalog.getStringOrNull("cart_url"))
        // The single built row is wrapped as the content of the "catalogs" table.
        rows.add(result)
        return TableValues("catalogs", rows)
    }
}
